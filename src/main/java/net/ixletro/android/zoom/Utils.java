/*
 * Collects independent static helpers: array and string lookups, formatting and joining, spinner
 * adapters, content queries, package and component queries through PackageManager, window and
 * EditText adjustments, and Tasker version checks. Only a few chain together, such as
 * checkTaskerVersion through getTaskerVersionCode to isPackageInstalled, getHomeActivityName
 * through getFirstHomeActivity to queryHomeActivities, and setComponentEnabled to
 * setComponentState.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class Utils {

	// build version

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

    // basic data
    
	public static int indexOfInt(final int value, final int[] valuelist) {
		// Index of the first equal entry, or -1 when there is none or the array is null.
		int result = -1;

		if (valuelist != null)
			for (int i = 0; i < valuelist.length; i++)
				if (value == valuelist[i]) {
					result = i;
					break;
				}

		return result;

	}

	public static SharedPreferences getStatePrefs(final Context context) {
		return context.getSharedPreferences("state", Context.MODE_PRIVATE);
	}

	public static ArrayAdapter<String> createSpinnerAdapter(final Context context, final List<String> list) {
		final ArrayAdapter<String> a = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return a;
	}

	public static ArrayAdapter<String> createSpinnerAdapter(final Context context, final String[] items) {
		final ArrayAdapter<String> a = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return a;
	}

    /**
     * Returns null instead of throwing for null, empty or non-numeric input.
     */
    public static Integer parseIntOrNull(final String number) {
        Integer r = null;
        try {r = Integer.parseInt(number);} catch (final NumberFormatException e) {}
        return r;
    }

	// query single column
	public static Object queryColumn(final ContentResolver cr, final Uri uri, final String columnName, final Class<?> returnType) {

		// Reads only the first row. The result is null when the cursor is null or empty, or when
		// returnType is neither String nor Long.
		Object result = null;

		final Cursor c = cr.query(uri, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				if (returnType.equals(String.class))
					result = c.getString(c.getColumnIndex(columnName));
				else
				if (returnType.equals(Long.class))
					result = c.getLong(c.getColumnIndex(columnName));
			c.close();
		}

		return result;
	}	
	

	// string formatting

	public static String getFormattedString(final Context c, final int id, final Object... args) {
		return formatString(c.getResources().getString(id), args);
	}

	public static String getTrimmedText(final TextView view) {
		return view.getText().toString().trim();
	}

	/**
	 * A format error is logged and the pattern comes back unformatted, e.g. "%d" with argument "x"
	 * returns "%d".
	 */
	public static String formatString(String text, final Object... args) {
		try { // just so formatting bugs don't crash app.
			text = String.format(text, args);
		} catch (final Exception e) { 
			AppLog.logThrowable("Utils", "format", e);
		}
		return text;
	}
	
	/**
	 * Puts the separator only between items, e.g. "," with {"a","b"} gives "a,b". Because the
	 * check is on the builder's length, a leading empty component suppresses the next separator:
	 * {"", "b"} gives "b".
	 */
	public static String join(final String joinString, final String[] components) {
		final StringBuilder b = new StringBuilder();
		for (final String component:components) {
			if (b.length() > 0) b.append(joinString);
			b.append(component);
		}
		return b.toString();
	}
	
	/**
	 * A null list yields "<null>". Leading empty strings skip separators just as in join.
	 */
	public static String joinList(final List<?> list, final String joinString) {
        final StringBuilder b = new StringBuilder();

        if (list == null)
            b.append("<null>");
        else
		    for (final Object component:list) {
			    if (b.length() > 0) b.append(joinString);
			    b.append(component.toString());
		    }

		return b.toString();
    }

	// Resources

	public static List<ResolveInfo> queryHomeActivities(final PackageManager pm) {
		// MAIN action plus HOME category matches launcher (home screen) activities.
		final Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setAction(Intent.ACTION_MAIN);
		return pm.queryIntentActivities(intent, 0);
	}

	/**
	 * Warns only when background data is off and the template has at least one update schedule.
	 */
	public static void warnIfNoBackgroundData(final Context context, final Template template) {
		if (!isBackgroundDataEnabled(context)) {
			if (template.getUpdateSchedules().length > 0)
				Messages.showWarningRes(context, R.string.f_no_background_data);
		}
	}

	public static void setComponentState(final PackageManager pm, final String className, final int state) {
		// The component is looked up in this app's own package, taken from Zoom's Java package.
		final ComponentName c = new ComponentName(getPackageName(), className);
		// Only writes when the state differs. DONT_KILL_APP keeps the running process alive after
		// the change.
		if (pm.getComponentEnabledSetting(c) != state) {
			if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
				AppLog.debug("Utils", "enable " + className);
			else
			if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
				AppLog.debug("Utils", "disable " + className);
			pm.setComponentEnabledSetting(c, state, PackageManager.DONT_KILL_APP);
		}
	}
	
	public static void setComponentEnabled(final PackageManager pm, final String className, final boolean enabled) {
		setComponentState(pm, className, enabled?PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
			PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	public static void setVisible(final View v, final boolean visible) {
		v.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	public static void setFullWidth(final Window w) {
		final WindowManager.LayoutParams p = w.getAttributes();
		p.width = WindowManager.LayoutParams.FILL_PARENT;
		w.setAttributes(p);
	}
	
	/**
	 * Non-compact shrinks the window to 1x1, which isWindowNotCollapsed detects by its height of
	 * 1.
	 */
	public static void setWindowCompact(final Window window, final boolean compact) {
		if (compact)
			window.setLayout(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			window.setLayout(1, 1);
	}

	public static void insertAtCursor(final EditText editText, final CharSequence text) {
		final int start = editText.getSelectionStart();
		final int end   = editText.getSelectionEnd();
	    final Editable e = editText.getText();
		// min and max handle a selection made backwards. With no selection both ends are the
		// cursor, so the text is simply inserted there.
		e.replace(Math.min(start, end), Math.max(start, end), text);
	}

	public static void replaceText(final EditText editText, final String text) {
		editText.setText("");
		editText.append(text);
	}

	/**
	 * Enabling clears every filter, including any set elsewhere; disabling installs only
	 * NoInputFilter.
	 */
	public static void setFilterEnabled(final EditText editText, final boolean enabled) {
		if (enabled) {
			editText.setFilters(new InputFilter[] {});
		} else {
			editText.setFilters(new InputFilter[] { new NoInputFilter() });
		}
	}

	/**
	 * Shows the not-installed message for -1 and an error below version code 161; true only for
	 * 161 or higher.
	 */
	public static boolean checkTaskerVersion(final Activity caller) {
		boolean result = false;

		final int v = getTaskerVersionCode(caller);
		if (v == -1)
			Messages.showTaskerNotInstalled(caller);
		else
		if (v < 161)
			Messages.showErrorRes(caller, R.string.f_tasker_version_too_low);
		else
			result = true;

		return result;

	}

	public static boolean isPackageInstalled(final PackageManager pm, final String packageName) {
		boolean result = false;
		// getPackageInfo throws for an unknown package, which leaves result false.
		try {pm.getPackageInfo(packageName, 0); result = true;} catch (final Exception e) {}
		return result;
	}
	
	// general

	public static boolean hasScheme(final Uri uri, final String scheme) {
		// False for a null uri or a uri without a scheme. The comparison is case-sensitive.
		if (uri != null) {
			final String ourScheme = uri.getScheme();
			if (ourScheme != null)
				return ourScheme.equals(scheme);
		}
		return false;
	}
	
	public static boolean isClassMatch(final Object value, final Class<?> expectedClass) {
		// Requires an exact class match, so a subclass fails. value must not be null.
		final boolean result = value.getClass().equals(expectedClass);
		if (!result)
			AppLog.error("Utils", "class mismatch, exected " + expectedClass.getName() + 
					" got " + value.getClass().getName());
		return result;
	}
	
	public static boolean isNullOrEmpty(final List<?> list) {
		return (list == null) || (list.size() == 0);
	}
	
	public static boolean isNullOrEmpty(final Object[] array) {
		return (array == null) || (array.length == 0);
	}
	
	public static final String[] getStrings(final Resources resources, final int[] ids) {
		final String[] strings = new String[ids.length]; 
		for (int i = 0; i < strings.length; i++)
			strings[i] = resources.getString(ids[i]);
		return strings;
	}

	public static int getTaskerVersionCode(final Activity caller) {

		// Checks the known Tasker package names in order and returns the first installed one's
		// versionCode, or -1 if none is found.
		for (final String packageName:TaskerPackageNames.taskerPackages) {

			final PackageManager pm = caller.getPackageManager();

			if (Utils.isPackageInstalled(pm, packageName))
				try {
					final PackageInfo pi = pm.getPackageInfo(packageName, 0);
					return pi.versionCode;
				} catch (final Exception e) {
					AppLog.logThrowable("Utils", "getTaskerVersion", e);
				}
		}

		return -1;
	}
	
	public static int indexOfString(final String value, final String[] valuelist) {
		int result = -1;

		if (valuelist != null)
			for (int i = 0; i < valuelist.length; i++) {
				// value must be non-null; a null array yields -1.
				if (value.equals(valuelist[i])) {
					result = i;
					break;
				}
			}

		return result;
	}

	public static ResolveInfo getFirstHomeActivity(PackageManager pm) {
		final List<ResolveInfo> l = queryHomeActivities(pm);
		return isNullOrEmpty(l)?null:l.get(0);
	}
	
	
	/**
	 * Only the first character is uppercased, e.g. "abc" gives "Abc". The one-character branch
	 * gives the same result as the general one.
	 */
	public static String capitalize(String string) {
		if (string.length() == 0 )
			return string;
		if (string.length() == 1 )
			return string.toUpperCase();
		else
			return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
	
	public static boolean isIcsOrLater() {
		return getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * Returns true without toggling while a hardware keyboard is exposed, and false when no input
	 * method service exists. toggleSoftInput toggles, so a keyboard already shown may be hidden.
	 */
	public static boolean showKeyboard(final Context context) {

		// hardware keyboard exposed: nothing to toggle
		if (context.getResources().getConfiguration().hardKeyboardHidden ==
				Configuration.HARDKEYBOARDHIDDEN_NO)
			return true;

		final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return false;

		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		return true;
	}
	
	public static boolean isWindowNotCollapsed(final Window window) {
    	return window.getAttributes().height != 1;
    }
	
	/**
	 * Sum of each char times its index, wrapping on overflow. The first char has weight 0, so "ab"
	 * and "xb" both give 98; TipCounter keys inherit these collisions.
	 */
	public static int stringHash(final String string) {
		int t = 0;
		for (int i = 0; i < string.length(); i++)
			t += string.charAt(i) * i;
		return t;
	}
	
	public static String getPackageName() {
		return Zoom.class.getPackage().getName();
	}

	public static String getHomeActivityName(PackageManager pm) {
		final ResolveInfo ri = getFirstHomeActivity(pm);
		return ri == null?null:ri.activityInfo.name;
	}

	/**
	 * Reports false when no ConnectivityManager is available.
	 */
	public static boolean isBackgroundDataEnabled(final Context context) {
        boolean isBackgroundDataEnabled = false;
        
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
		        Context.CONNECTIVITY_SERVICE);

        if (cm != null)
        	isBackgroundDataEnabled = cm.getBackgroundDataSetting();
            
        return isBackgroundDataEnabled;
	}
	
	/**
	 * Newlines plus one, e.g. "a\nb" gives 2 and "a\n" also gives 2. Null or empty gives 0.
	 */
	public static int countLines(final String string) {
		int n = 0;

		if (!android.text.TextUtils.isEmpty(string)) {
			n = 1;
			int i = 0;
			while (i < string.length()) {
				if (string.charAt(i++) == '\n')
					n++;
			}
		}
		
		return n;
	}

	public static String getVersionString() {
		return "Zoom" + "/" + "XXXVERSION_HEREXXX";
	}

	public static boolean isMarketInstalled(final PackageManager pm) {
		final Intent i = new Intent();
		// A market: link with an empty id is used only to test whether any activity handles such
		// links.
		i.setData(Uri.parse("market://details?id="));
		return !isNullOrEmpty(pm.queryIntentActivities(i, 0));
	}


}
