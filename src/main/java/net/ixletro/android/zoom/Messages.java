/*
 * Shows messages to the user as dialogs and toasts, built from string resources or plain text.
 * Resource variants look up the string and pass it to the text variants, and every toast ends in
 * showToast, which adds a trailing period and fills in replacements with Utils.formatString. Plain
 * toasts are short, while long, error and warning toasts are long, with errors and warnings
 * prefixed by a localized word and a colon.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class Messages
{	
	
	/**
	 * Asks the user to install the missing app, with get-it, info and no-thanks buttons; no thanks
	 * only closes the dialog, since its listener is null.
	 */
	public static void showTaskerNotInstalled(Activity activity)
	{
		new AlertDialog.Builder(activity).
		setMessage(R.string.dc_tasker_not_installed).
		setTitle(R.string.dt_tasker_not_installed).
		setPositiveButton(R.string.bl_get_it, new MarketLaunchListener(activity)).
		setNeutralButton(R.string.bl_info, new TaskerInfoListener(activity)).
		setNegativeButton(R.string.bl_no_thanks, null).
		show();
	}
	
	public static void showTitledTextRes(Context c, int titleRes, int textRes)
	{
		showTitledText(c, c.getString(titleRes), c.getString(textRes));
	}	
	
	public static void showTitledTextMixed(Context c, int titleRes, String text)
	{
		showTitledText(c, c.getString(titleRes), text);
	}
	
	public static void showToastRes(Context c, int messageRes, Object... replacements)
	{
		showPlainToast(c, Utils.capitalize(c.getString(messageRes)), replacements);
	}
	
	private static void showToast(Context c, String message, int length, Object... replacements)
	{
		// The period is appended before the replacements are filled in, so each toast ends in one
		// after formatting.
		message += ".";
		message = Utils.formatString(message, replacements);
		Toast.makeText(c, message, length).show();
	}
	
	public static void showTitledText(Context c, String title, String text)
	{
		// The text sits in the ScrollView from custom_dialog_text so that long text can scroll;
		// the dialog's only button is OK, which closes it.
		ScrollView v = (ScrollView)LayoutInflater.from(c).inflate(R.layout.custom_dialog_text, null);
		TextView tv = (TextView)v.findViewById(R.id.text);
		tv.setText(text);
		
		AlertDialog ad = new AlertDialog.Builder(c).setTitle(title).setView(v).setPositiveButton(R.string.bl_ok, null).create();				
		ad.show();
	}
	
	public static void showErrorToast(Context c, String message, Object... replacements)
	{
		// Unlike the other toasts, error and warning text is not capitalized and follows the
		// prefix as given.
		message = c.getString(R.string.word_error) + ": " + message;
		showToast(c, message, Toast.LENGTH_LONG, replacements);
	}
	
	public static void showLongToastRes(Context c, int messageRes, Object... replacements)
	{
		showLongToast(c, Utils.capitalize(c.getString(messageRes)), replacements);
	}
	
	public static void showWarningToast(Context c, String message, Object... replacements)
	{
		message = c.getString(R.string.word_warning) + ": " + message;
		showToast(c, message, Toast.LENGTH_LONG, replacements);		
	}
	
	public static void showLongToast(Context c, String message, Object... replacements)
	{
		showToast(c, Utils.capitalize(message), Toast.LENGTH_LONG, replacements);
	}
	
	public static void showWarningRes(Context c, int messageRes, Object... replacements)
	{
		showWarningToast(c, c.getString(messageRes), replacements);
	}
	
	public static void showPlainToast(Context c, String message, Object... replacements)
	{
		showToast(c, Utils.capitalize(message), Toast.LENGTH_SHORT, replacements);		
	}
	
	public static void showErrorRes(Context c, int messageRes, Object... replacements)
	{
		showErrorToast(c, c.getString(messageRes),replacements);
	}	
}
