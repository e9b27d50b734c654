/*
 * Keeps widget layouts in step with time, battery, wifi, bluetooth and file events.
 * updateRegistrations reads which flags the stored layouts carry and sets up two alarms: a
 * repeating tick at the finest time unit in use, and a one-shot alarm that reschedules itself.
 * Both PendingIntents are kept in static fields so they can be cancelled later. onReceive routes
 * each broadcast to a handler, and most handlers end in handleChange, which re-evaluates
 * conditions for each widget, saves changed layouts and asks ScaleWidgetProvider to redraw the
 * affected widgets together.
 */
package net.ixletro.android.zoom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class IntentReceiver extends BroadcastReceiver
{
	/**
	 * Null means nothing is scheduled from this process, and the cancel methods then do nothing.
	 */
	private static PendingIntent tickAlarm = null;
	private static PendingIntent miscAlarm = null;

	// (re)register alarms based on changes to set of widget layouts
	public static void updateRegistrations(
			Context context)
	{
		AppLog.debug("IR", "updateRegistrations");

		boolean alarm = WidgetStore.hasFlagged(context, 32);

		long tickInterval = 0;
		int monitorFlags = 0;

		// Flags 1, 2 and 4 pick minute, hour and day ticks, and only the finest one present is
		// used; for example, layouts flagged 2 and 4 give an hourly tick with monitorFlags 2.
		if (WidgetStore.hasFlagged(context, 1))
		{
			tickInterval = DateUtils.MINUTE_IN_MILLIS;
			monitorFlags = 1;
		}
		else if (WidgetStore.hasFlagged(context, 2))
		{
			tickInterval = DateUtils.HOUR_IN_MILLIS;
			monitorFlags = 2;
		}
		else if (WidgetStore.hasFlagged(context, 4))
		{
			tickInterval = DateUtils.DAY_IN_MILLIS;
			monitorFlags = 4;
		}

		if (tickInterval > 0)
		{
			// Flag 32 rides along on the tick, so every tick also refreshes battery-dependent
			// widgets.
			if (alarm)
				monitorFlags |= 32;
			scheduleTickAlarm(context, tickInterval, monitorFlags);
		}
		else
			cancelTickAlarm(context);


		// With a minute tick that carries bit 32 the tick itself does the battery refresh, so the
		// misc alarm runs only with an hourly, daily or absent tick.
		if (alarm && ((monitorFlags & 1) == 0))
			scheduleDefaultMiscAlarm(context);
		else
			cancelMiscAlarm(context);
	}

	private void updateWidget(
			Context context,
			int widgetId)
	{
		ScaleWidgetProvider.updateWidget(context, widgetId);
	}

	/**
	 * The explicit cancel and FLAG_CANCEL_CURRENT keep a single pending misc alarm; RTC alarms do
	 * not wake a sleeping device.
	 */
	public static void scheduleMiscAlarm(
			Context context,
			long triggerMillis)
	{
		cancelMiscAlarm(context);

		AlarmManager alarmManager = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
		if (alarmManager == null)
			AppLog.warn("IR", "no alarm manager");
		else
		{
			AppLog.debug("IR", "next misc alarm: " + CalendarFormatter.formatTimeMillis(triggerMillis, true));

			Intent intent = new Intent(context, IntentReceiver.class);
			intent.setAction("net.ixletro.android.zoom.ACTION_ALARUM");

			miscAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			alarmManager.set(AlarmManager.RTC, triggerMillis, miscAlarm);
		}
	}

	public static void scheduleTickAlarm(
			Context context,
			long tickInterval,
			int monitorFlags)
	{
		// cancel any current alarm first

		cancelTickAlarm(context);

		// A non-positive interval leaves only the cancel done above.
		if (tickInterval > 0)
		{
			AlarmManager alarmManager = (AlarmManager)(context.getSystemService(Context.ALARM_SERVICE));
			if (alarmManager == null)
				AppLog.warn("IR", "no alarm manager");
			else
			{
				// first tick at the next whole interval
				long millis = System.currentTimeMillis();
				// Rounds down to a multiple of the interval and adds one interval; for example,
				// interval 60000 and now 125000 gives 120000, then 180000. Boundaries count from
				// the epoch, so a day tick lands on UTC midnight.
				millis /= tickInterval;
				millis *= tickInterval;
				millis += tickInterval;

				AppLog.debug("IR", "next tick alarm: " + CalendarFormatter.formatTimeMillis(millis, true) + " then every " + tickInterval + "ms, monitor flags: " + monitorFlags);

				Intent intent = new Intent(context, IntentReceiver.class);
				intent.setAction("net.ixletro.android.zoom.ACTION_TIME_TICK");
				// handleTimeTick reads these flags back from the "tp" extra.
				intent.putExtra("tp", monitorFlags);
				tickAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				alarmManager.setRepeating(AlarmManager.RTC, millis, tickInterval, tickAlarm);
			}
		}
	}

	/**
	 * A layout is saved when checkCondition reports a change, and queued for redraw when it was
	 * saved or when its variable flags share a bit with variableFlag; an empty queue skips the
	 * redraw call.
	 */
	private void handleChange(
			Context context,
			Condition condition,
			int variableFlag,
			int conditionFlag,
			List<Integer> widgetIds)
	{
		List<Integer> updateIds = new ArrayList<Integer>();

		for (int id : widgetIds)
		{
			Template widgetLayout = WidgetStore.loadLayout(context, id);
			AppLog.debug("IR", "handleChange: mflag: " + variableFlag + " cflag: " + conditionFlag + " widgetLayout " + widgetLayout.getName());

			boolean save = false;
			boolean update = false;

			// any matching conditions that need updating?

			save = widgetLayout.checkCondition(context, condition, conditionFlag);
			if (save)
				WidgetStore.saveLayout(context, widgetLayout);

			// does layout depend upon this variable change? (may not directly affect any conditions)

			update = save || (widgetLayout.getVariableFlags() & variableFlag) > 0;

			if (update)
				updateIds.add(id);
		}

		if (updateIds.size() > 0)
			ScaleWidgetProvider.updateLayouts(context, updateIds);
	}

	public static void scheduleDefaultMiscAlarm(Context context)
	{
		// (re)-schedule next alarm based on battery level
		final long m = System.currentTimeMillis();
		// Two minutes near full or empty battery, otherwise ten: 50 percent gives 2 * 60 * 1000 *
		// 5 = 600000 ms.
		long delta = 2 * 60 *  1000; // default to 2 mins
		int bp = DateTimeVariables.getBatteryPercent(context);
		if (bp < 90 && bp > 10)
			delta *= 5;

		scheduleMiscAlarm(context, m + delta);
	}

	private void onWifiStateChanged(
			Context context,
			int wifiState)
	{
		// Widgets flagged 8 are checked against a wifi condition with condition flag 1.
		handleChange(context,
				Condition.createWifiCondition(wifiState),
				8,
				1,
				WidgetStore.idsWithFlags(context, 8));
	}

	public static void cancelTickAlarm(Context context)
	{
		if (tickAlarm != null)
		{
			AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
			if (alarmManager != null)
			{
				AppLog.debug("IR", "cancel tick alarm");
				alarmManager.cancel(tickAlarm);
				// The handle is cleared only once the cancel reaches an available alarm manager.
				tickAlarm = null;
			}
		}
	}

	private void onBluetoothStateChanged(Context context, int btState)
	{
		// Same as wifi, with variable flag 16 and condition flag 2.
		handleChange(context,
				Condition.createBluetoothCondition(btState),
				16,
				2,
				WidgetStore.idsWithFlags(context, 16));	
	}

	public static void cancelMiscAlarm(Context context)
	{
		if (miscAlarm != null)
		{
			AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
			if (alarmManager != null)
			{
				AppLog.debug("IR", "cancel misc alarm");
				alarmManager.cancel(miscAlarm);
				miscAlarm = null;
			}
		}
	}

	private void handleTimeTick(Context context, int monitorFlags)
	{
		// Each set bit checks its own conditions; the hour bit checks both 12- and 24-hour
		// conditions and the day bit both day and month names, with each pair sharing one id list.
		if ((monitorFlags & 32) > 0)
			refreshAllWidgets(context);
		if ((monitorFlags & 1) > 0)
		{
			handleChange(context, Condition.createMinutesCondition(), 1,
					16, WidgetStore.idsWithFlags(context, 1));
		}
		if ((monitorFlags & 2) > 0)
		{
			List<Integer> ids = WidgetStore.idsWithFlags(context, 2);
			handleChange(context, Condition.createHours12Condition(), 2,
					4, ids);
			handleChange(context, Condition.createHours24Condition(), 2,
					8, ids);
		}
		if ((monitorFlags & 4) > 0)
		{
			final List<Integer> ids = WidgetStore.idsWithFlags(context, 4);
			handleChange(context, Condition.createDayNameCondition(context.getResources()), 4,
					32, ids);
			handleChange(context, Condition.createMonthNameCondition(context.getResources()), 4,
					64, ids);
		}
	}

	private void handleMiscAlarm(Context context)
	{
		refreshAllWidgets(context);
		// The misc alarm is one-shot, so handling it schedules the next one.
		scheduleDefaultMiscAlarm(context);
	}

	private void refreshAllWidgets(Context context)
	{
	 	// Battery percent is read once per refresh and checked with condition flag 128 against
	 	// layouts flagged 32.
	 	handleChange(context, Condition.createBatteryPercentCondition(DateTimeVariables.getBatteryPercent(context)),
				32, 128,
				WidgetStore.idsWithFlags(context, 32));	
	}

	private void onBackgroundDataChanged(Context context)
	{
		final boolean enabled = Utils.isBackgroundDataEnabled(context);
		AppLog.debug("IR", "background data changed to " + enabled);

		// Only a switch to enabled starts the download service.
		if (enabled)
			context.startService(DownloadService.createIntent());
	}

	@Override
	public void onReceive(Context context, Intent intent)
    {
		final String action = intent.getAction();
        if (TextUtils.isEmpty(action))
			AppLog.error("IR", "empty action");
		else
		{
			if (action.equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED))
				onBackgroundDataChanged(context);
			else if (action.equals("net.ixletro.android.zoom.ACTION_TIME_TICK")) // regular
			{
				AppLog.debug("IR", "time tick");
				handleTimeTick(context, intent.getIntExtra("tp", 0));
			}
			else if (action.equals("net.ixletro.android.zoom.ACTION_FILE_CHANGED") ||
					 action.equals("net.ixletro.android.zoom.ACTION_FILE_DELETED"))
			{
				// The data string is the bare widget id, e.g. "17"; both actions just redraw that
				// widget.
				final int id = Integer.parseInt(intent.getDataString());
				AppLog.debug("IR", action + ": data: " + intent.getDataString() + " id : " + id);
				updateWidget(context, id);
			}
			else if (action.equals("net.ixletro.android.zoom.ACTION_ALARUM")) // irregular
			{
				AppLog.debug("IR", "misc alarm");
				handleMiscAlarm(context);
			}
			else if (action.equals(Intent.ACTION_TIME_CHANGED) ||
				 	 action.equals(Intent.ACTION_TIMEZONE_CHANGED) ||
				 	 action.equals(Intent.ACTION_DATE_CHANGED))
			{
				AppLog.debug("IR", "system chron change");
				// 7 sets bits 1, 2 and 4, so a clock, zone or date change rechecks minute, hour,
				// day and month conditions whatever tick is registered; battery is not refreshed
				// here.
				handleTimeTick(context, 7);
			}
			else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
				AppLog.debug("IR", "wifi state change");
				// Missing extras fall back to the unknown wifi state, and to bluetooth off below.
				onWifiStateChanged(context, intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
			}
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				AppLog.debug("IR", "bt state change");
				onBluetoothStateChanged(context, intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
			}
			else if (action.equals("net.ixletro.android.zoom.ACTION_MAKE_CHANGES"))
			{
				// data widget://<layout>/<element>/..., each extra is attribute -> value
				final Bundle changes = intent.getExtras();
				// Every stored widget built from the named layout gets the change; changed stays
				// true once any attribute applies, and only such widgets are saved and redrawn.
				for (Template t : WidgetStore.loadByLayout(context, intent.getData().getHost()))
				{
					boolean changed = false;
					for (String attr : changes.keySet())
						changed |= t.applyChange(intent.getData().getPathSegments().get(0), attr, "set", changes.get(attr), false);
					if (changed)
					{
						WidgetStore.saveLayout(context, t);
						updateWidget(context, t.getId());
					}
				}
			}
			else if (action.equals("net.ixletro.android.ipack.actions.QUERY_PACKS"))
			{
				// this app is an icon pack too (IpackIconSelect)
				Bundle b = new Bundle();
				b.putString("net.ixletro.android.ipack.extras.LABEL", context.getString(R.string.app_name));
				// Results are keyed by package name, so an ordered broadcast collects one bundle
				// per pack; getResultExtras(true) creates the bundle if none exists.
				getResultExtras(true).putBundle(context.getPackageName(), b);
			}
			else
				AppLog.error("IR", "unknown action " + action);
		}
    }
}
