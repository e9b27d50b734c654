/*
 * Tracks a periodic download of a Uri for one widget and decides when to try it next. The caller
 * marks each attempt with markAttempted and reports the outcome with recordResult. nextCheckTime
 * then derives the next time from the last success, the frequency and a back-off that grows with
 * consecutive failures. Downloads are cached on external storage in a file named by a hash of the
 * Uri text. Static helpers build and check the URL dialog, whose frequency spinner positions index
 * frequencySeconds.
 */
package net.ixletro.android.zoom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.io.File;

public class UpdateSchedule{
	private int widgetId;
	private long lastSuccessTime = 0, lastAttemptTime = 0;
	private int failureCount = 0;


	private int status;
	
	private Uri uri;
	private int frequency; // seconds, -1 means never

	public UpdateSchedule(int inWidgetId, Uri inUri, int inFrequency){
		widgetId = inWidgetId;
		uri = inUri;	
		frequency = inFrequency;
	}

	/**
	 * Spinner labels, parallel to frequencySeconds: the selected position indexes both arrays.
	 */
	public static final int[] frequencyLabelIds ={
		R.string.freq_thirty_seconds,
		R.string.freq_one_minute,
		R.string.freq_two_minutes,
		R.string.freq_five_minutes,
		R.string.freq_ten_minutes,
		R.string.freq_half_hour,
		R.string.freq_hour,
		R.string.freq_two_hours,
		R.string.freq_six_hours,
		R.string.le_pref_update_check_period_half_daily,
		R.string.le_pref_update_check_period_daily,
		R.string.le_pref_update_check_period_two_days,
		R.string.le_pref_update_check_period_weekly,
		R.string.le_pref_update_check_period_two_weeks,
		R.string.le_pref_update_check_period_monthly,
		R.string.le_pref_update_check_period_two_months,
		R.string.le_pref_update_check_period_six_months,
		R.string.le_pref_update_check_period_never,
	};


	/**
	 * Monthly here means four weeks, while the two- and six-month entries use 30-day months.
	 */
	public static final int[] frequencySeconds = { // update frequencies, in seconds.  -1 is never
		30,
		60,
		2*60,
		5*60,
		10*60,
		30*60,
		60*60,
		2*60*60,
		6*60*60,
		12*60*60,
		24*60*60,
		2*24*60*60,
		7*24*60*60,
		2*7*24*60*60,
		4*7*24*60*60,
		2*30*24*60*60,
		6*30*24*60*60,
		-1, // never
	};


	private static int indexOfSeconds(int seconds){
		return Utils.indexOfInt(seconds, frequencySeconds);
	}


	/**
	 * Only http passes hasAllowedScheme.
	 */
	private static String[] schemes = new String[]{"http"};


	public static UrlDialog createUrlDialog(Context context, String urlString, Integer seconds){
		LayoutInflater dialogInflater = LayoutInflater.from(context);
		View layout = dialogInflater.inflate(R.layout.remote_url_details, null);
		Spinner frequencySpinner = (Spinner) layout.findViewById(R.id.freq_spinner);
		EditText editText = (EditText) layout.findViewById(R.id.url_text);
		if (urlString == null)
			Utils.replaceText(editText, "http://");
		else
			Utils.replaceText(editText, urlString);
		int frequencyIndex = seconds == null ? indexOfSeconds(3600) : indexOfSeconds(seconds);
		frequencySpinner.setAdapter(Utils.createSpinnerAdapter(context, Utils.getStrings(context.getResources(), UpdateSchedule.frequencyLabelIds)));
		frequencySpinner.setSelection(frequencyIndex);
		Dialog dialog = new AlertDialog.Builder(context).setView(layout).setTitle(R.string.dt_enter_url).create();
		ImageButton okButton = (ImageButton) layout.findViewById(R.id.button_done);
		dialog.setOnKeyListener(new BackKeyListener(okButton));
		layout.findViewById(R.id.button_cancel).setOnClickListener(new DismissClickListener(dialog));
		return new UrlDialog(dialog, frequencySpinner, editText, okButton);
	}

	/**
	 * Shows an error and returns false for empty text or for a scheme that is not in schemes.
	 */
	public static boolean validateUrl(Context context, String url){
		boolean result = true;

		if (url.length() == 0){
			Messages.showErrorRes(context, R.string.f_please_enter_something, new Object[]{context.getString(R.string.fl_url)});
			result = false;
		}
		else{
			Uri uri = Uri.parse(url);
			if (uri == null){
				Messages.showErrorRes(context, R.string.f_bad_uri, new Object[]{url});
				result = false;
			}
			else{
				if (!hasAllowedScheme(uri)){
					Messages.showErrorRes(context, R.string.f_bad_uri_scheme, new Object[]{uri.getScheme()});
					result = false;
				}
			}
		}

		return result;
	}

	public static boolean hasAllowedScheme(Uri uri){
		boolean result = false;
		for (String s : schemes){
			if (Utils.hasScheme(uri, s)){
				result = true;
				break;
			}
		}
		return result;
	}

	public static Uri cacheUri(Uri uri){
		return Uri.fromFile(cacheFile(uri));
	}

	/**
	 * Returns null, with a warning, for an empty Uri or when the downloads directory is
	 * unavailable. Otherwise the file is named by Utils.stringHash of the Uri text.
	 */
	public static File cacheFile(Uri uri){
		File result = null;
		String uriString = uri.toString();
		if (TextUtils.isEmpty(uriString))
			AppLog.warn("DI", "getCacheFile: ignoring empty uri");
		else{
			File d = FileUtils.getZoomDir("downloads", true);
			if (d == null)
				AppLog.warn("DI", "getCacheFile: no SD");
			else
				result = new File(d, String.valueOf(Utils.stringHash(uriString)));
		}
		return result;
	}

	/**
	 * The long multiplier avoids int overflow: the six-month entry of 15,552,000 seconds gives
	 * 15,552,000,000 ms, beyond int range. Never (-1) gives -1000.
	 */
	public long getFrequencyMillis(){
		return frequency * 1000L;
	}

	/**
	 * Returns -1 only for a never schedule whose cache file already exists with a modification
	 * time. Before any attempt it returns now and records now as the success baseline. Otherwise
	 * it adds the frequency to the last success, plus a back-off: hourly with one failure gives
	 * last success + 60 min + min(5, 60) min, 65 minutes later. From the fifth failure on, it
	 * waits 24 hours after the last attempt.
	 */
	public long nextCheckTime(long now){
		File cacheFile = getCacheFile();
		final long frequencyMs = getFrequencyMillis();

		long result;
		if ((frequency == -1) && (cacheFile != null) && (cacheFile.exists()) && (cacheFile.lastModified() != 0))

			result = -1; // never (more)
		else{

			if (lastAttemptTime == 0){
				lastSuccessTime = now;
				result = now; // do now
			}
			else if (failureCount == 0)
					result = lastSuccessTime + frequencyMs;
			else if (failureCount == 1)

				// first failure: retry after 5 minutes or freq, whichever is shorter
					result = lastSuccessTime + frequencyMs + Math.min(5*60*1000L, frequencyMs);

				else if (failureCount == 2)

				// second failure: retry after 15 minutes or twice the frequency, whichever is shorter
					result = lastSuccessTime + frequencyMs + Math.min(15*60*1000L, 2*frequencyMs);

				else if (failureCount == 3)

					// third failure: retry after an hour
					result = lastSuccessTime + frequencyMs + (60L * 60L * 1000L);

				else if (failureCount == 4)

					// fourth failure: retry after two hours
					result = lastSuccessTime + frequencyMs + (2L * 60L * 60L * 1000L);

				else

					// else (5th or additional consecutive failure): try again after 24 hours
					result = lastAttemptTime + (24L * 60L * 60L * 1000L);

			// A time already past becomes now, meaning check at once.
			result = Math.max(result, now);
		}

		return result;
	}

	/**
	 * Success resets the failure count and moves the base of nextCheckTime to now; a failure only
	 * counts up.
	 */
	public void recordResult(boolean success, int status_){
		if (success){
			lastSuccessTime = System.currentTimeMillis();
			failureCount = 0;
		}
		else{
			failureCount++;
			AppLog.debug("DI", "failed download, count now " + failureCount);
		}

		status = status_;
	}

	/**
	 * Compares Uri, widget and frequency; failure history and status are ignored.
	 */
	public boolean isSameDownload(UpdateSchedule other){
		return
		other.getUri().equals(uri)
		&&
		other.getWidgetId() == widgetId
		&&
		other.getFrequencyMillis() == getFrequencyMillis();
	}

	/**
	 * Until this is called, lastAttemptTime stays 0 and nextCheckTime treats the schedule as never
	 * tried.
	 */
	public void markAttempted(){
		lastAttemptTime = System.currentTimeMillis();
	}

	public final int getStatus(){
		return status;
	}

	public final int getFailureCount(){
		return failureCount;
	}

	public File getCacheFile(){
		return cacheFile(uri);
	}

	public Uri getUri(){
		return uri;
	}

	public int getWidgetId(){
		return widgetId;
	}

	public String toString(){
		return String.valueOf(widgetId) + " / " + uri + " / " + frequency;
	}
}
