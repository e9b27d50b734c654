/*
 * Runs background downloads for widget update schedules. A static queue of pending schedules is
 * filled by mergeWidget and initFromWidgets and trimmed by deleteForWidgets. Each start of the
 * service calls scheduleNext, which sorts the queue, starts due downloads up to the
 * "pk_max_downloads" limit, and sets one RTC alarm that restarts the service at the next future
 * due time. Each finished task reports through onDownloadFinished, which frees its slot, refreshes
 * the widget after a changed, failure-free result and schedules again. The service stops itself
 * whenever no task is running, and the static lists outlive the service instance.
 */
package net.ixletro.android.zoom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadService extends Service
{
	/**
	 * Only one alarm is held at a time; cancelAlarm clears this field once the alarm is cancelled.
	 */
	private static PendingIntent alarmIntent = null;
	/**
	 * Untyped lists holding DownloadTask and UpdateSchedule objects, with entries matched by
	 * isSameDownload.
	 */
	private static List runningTasks  = new ArrayList<DownloadTask>();
	private static List pendingDownloads = new ArrayList<UpdateSchedule>();
	public  static boolean isRunning = false;

	public static Intent createIntent()
	{
		Intent i = new Intent();
		i.setComponent(new ComponentName(Utils.getPackageName(), DownloadService.class.getName()));
		return i;
	}

	/**
	 * Replaces this widget's schedules with the given ones. Entries no longer listed are dropped,
	 * and stopped if running. New ones are queued, and the service starts only if something was
	 * added.
	 */
	public static synchronized void mergeWidget(Context context, int widgetId, UpdateSchedule [] schedules)
	{
		// delete obsolete schedules
		AppLog.debug(TAG, "mergeWidget, qSize: " + pendingDownloads.size());
		// The loop walks backwards so that removing by index does not skip the following entry.
		for (int i = pendingDownloads.size() - 1; i >= 0; i--)
		{
			UpdateSchedule schedule = (UpdateSchedule)pendingDownloads.get(i);
			if (schedule.getWidgetId() == widgetId)
			{
				boolean found = false;
				for (UpdateSchedule listed : schedules)
				{
					if (listed.isSameDownload(schedule))
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					AppLog.debug(TAG, "remove existing not in widget set: " + schedule);
					pendingDownloads.remove(i);
					if (isDownloading(schedule))
						stopDownload(schedule);
				}
			}
		}

		// add new ones, same ones unaffected
		int newDownloads = 0;
		for (UpdateSchedule schedule : schedules)
		{
			boolean exists = false;
			// Every pending entry is checked, whatever its widget, so a schedule matching any
			// queued download is not added twice.
			for (Object od : pendingDownloads)
			{
				UpdateSchedule pending = (UpdateSchedule)od;
				if (pending.isSameDownload(schedule))
				{
					exists = true;
					break;
				}
			}
			if (exists)
				AppLog.debug(TAG, "merge: exists: " + schedule);
			else
			{
				AppLog.debug(TAG, "merge: new: " + schedule);
				pendingDownloads.add(schedule);
				++newDownloads;
			}
		}
		// A merge that only keeps or removes entries does not start the service.
		if (newDownloads > 0)
		{
			AppLog.debug(TAG, "new updates, start service");
			context.startService(createIntent());
		}
	}

	public static void initFromWidgets(Context context, List templates)
	{
		AppLog.debug(TAG, "initFromWidgets");
		for(Template t : (List<Template>)templates)
		{
			UpdateSchedule [] schedules = t.getUpdateSchedules();
			// Widgets without schedules are skipped, so any pending entries they still have are
			// left in the queue.
			if (schedules.length > 0)
				mergeWidget(context, t.getId(), schedules);
		}
	}

	public static synchronized void deleteForWidgets(Context context, int [] idSet)
	{
		for (int id : idSet)
		{
			AppLog.debug(TAG, "delete for widget ID: " + id);
			for (int i = pendingDownloads.size() - 1; i >= 0; i--)
			{
				UpdateSchedule schedule = (UpdateSchedule)pendingDownloads.get(i);
				if (schedule.getWidgetId() == id)
				{
					schedule = (UpdateSchedule)pendingDownloads.remove(i);
					AppLog.debug(TAG, "delete download: " + schedule.toString());
					if (isDownloading(schedule))
						stopDownload(schedule);
				}
			}
		}
	}

	public static boolean isDownloading(UpdateSchedule schedule)
	{
		return (indexOfDownload(schedule) != -1);
	}

	private void scheduleNext(Context context)
	{
		if (Utils.isBackgroundDataEnabled(context))
		{
			AppLog.debug(TAG, "init next download");
			final long now = System.currentTimeMillis();
			long next = -1;
			// The same now is used to sort and to compute due times, so the loop sees entries in
			// the comparator's order for that moment.
			Collections.sort(pendingDownloads, new DownloadKeyComparator(this, now));

			AppLog.debug(TAG, "test queue");
			int maxTasks = Prefs.getInt(context, "pk_max_downloads");
			for (Object od : pendingDownloads)
			{
				UpdateSchedule schedule = (UpdateSchedule)od;
				if (isDownloading(schedule))
					AppLog.debug(TAG, "already downloading: " + schedule);
				else
				{
					long due = schedule.nextCheckTime(now);
					AppLog.debug(TAG, "due " + CalendarFormatter.formatTimeMillis(due, true) + ": " + schedule);
					// A due time equal to now is downloaded at once if a slot is free; -1 needs no
					// alarm; any other value is a candidate alarm time.
					if (due == now)
					{
						if (runningTasks.size() < maxTasks)
						{
							AppLog.debug(TAG, "download immediately");
							startDownload(schedule);
						}
						else
							AppLog.debug(TAG, "want download immediately, but too many tasks");
					}
					else
					{
						// remember the earliest future due time for the alarm
						if (due == -1)
							AppLog.debug(TAG, "don't need alarm");
						else
						{
							// Only the first future time met in sorted order becomes the alarm;
							// later ones are picked up when the service runs again.
							if (next == -1)
							{
								AppLog.debug(TAG, "set as first alarm");
								next = due;
							}
							else
								AppLog.debug(TAG, "ignore for now");
						}
					}
				}
				// Once an alarm time is known and every task slot is full, later entries can
				// change nothing, so the scan stops.
				if ((next != -1) && (runningTasks.size() >= maxTasks))
					break;
			}

			if (next != -1)
			{
				scheduleAlarm(context, next);
				AppLog.debug(TAG, "initialize: next alarm secs " + ((next - now) / 1000));
			}
			else
			{
				AppLog.debug(TAG, "initialize: no alarm needed");	
				cancelAlarm(context);
			}
		}
		else
			AppLog.debug(TAG, "don't schedule downloads, background data disabled");

		// Checked even when background data is off, so the service never stays up with nothing
		// running.
		if (runningTasks.size() == 0)
		{
			AppLog.debug(TAG, "no download tasks, stopping self");
			stopSelf();	
		}
	}

	private static void stopDownload(UpdateSchedule schedule)
	{
		int index = indexOfDownload(schedule);
		if (index == -1)
			AppLog.error(TAG, "requst to stop non-existing download: " + schedule.toString());
		else
		{
			AppLog.debug(TAG, "stop download: " + schedule.toString());
			// Removed before cancelling so the task no longer counts against maxTasks.
			DownloadTask dt = (DownloadTask)runningTasks.remove(index);
			dt.cancel(true);

		}
	}

	private static int indexOfDownload(UpdateSchedule schedule)
	{
		int index = -1;
		for (int i = runningTasks.size() - 1; i >= 0; i--)
		{
			DownloadTask dt = (DownloadTask)runningTasks.get(i);
			UpdateSchedule running = dt.getSchedule();
			if (running.isSameDownload(schedule))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	final synchronized void onDownloadFinished(UpdateSchedule schedule)
	{
		AppLog.debug(TAG, "handle download finished: " + schedule.toString());
		int index = indexOfDownload(schedule);
		if (index == -1)
			AppLog.warn(TAG, "handleDownloadFInished: unknown download: " + schedule.toString());
		else
			runningTasks.remove(index);

		// A failure or a 304 Not Modified response leaves the widget as it is.
		if ((schedule.getFailureCount() == 0) && (schedule.getStatus() != HttpURLConnection.HTTP_NOT_MODIFIED))
		{
			AppLog.debug(TAG, "download succeeded, update widget " + schedule);
			ScaleWidgetProvider.updateWidget(this, schedule.getWidgetId());
		}

		scheduleNext(this);
	}

	private void startDownload(UpdateSchedule schedule)
	{	
		if (isDownloading(schedule))
			AppLog.error(TAG, "startDownload: already downloading: " + schedule.toString());
		else
		{
			AppLog.debug(TAG, "start download: " + schedule.getUri());
			DownloadTask dt = new DownloadTask(this, schedule);
			// Registered before execute so that indexOfDownload finds the task while it runs.
			runningTasks.add(dt);
			dt.execute(new UpdateSchedule[0]);
			AppLog.debug(TAG, "add task for " + schedule);
		}
	}

	public void cancelAlarm(Context context)
	{
		if (alarmIntent != null)
		{
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (am != null)
			{	
				AppLog.debug(TAG, "cancel download alarm");
				am.cancel(alarmIntent);
				alarmIntent = null;
			}
		}
	}

	public void scheduleAlarm(Context context, long alarmTime)
	{
		cancelAlarm(context);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		AppLog.debug(TAG, "next download alarm: " + CalendarFormatter.formatTimeMillis(alarmTime, true));
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this service; RTC alarms do
		// not wake a sleeping device.
		alarmIntent = PendingIntent.getService(context, 0, createIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC, alarmTime, alarmIntent);
	}

	public void handleStart(Intent intent, int startId) 
	{
		AppLog.debug(TAG, "handleStart " + startId);
		scheduleNext(this);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		AppLog.debug(TAG, "destroyed");
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		handleStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleStart(intent, startId);
		// START_REDELIVER_INTENT asks the system to restart the service with the last intent if it
		// is killed.
		return START_REDELIVER_INTENT;
	}

	private final static String TAG = "DS";
}
