/*
 * Sticky, unbound service that the static helpers start and stop. Its only work is redrawing
 * calibration widgets in onConfigurationChanged.
 */
package net.ixletro.android.zoom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * Runs while calibration widgets exist, because only a service hears configuration changes; on a
 * rotation it redraws them with the values of the new orientation.
 */
public class OrientationService extends Service
{
	public static void start(Context context)
	{
		context.startService(new Intent(context, OrientationService.class));
	}

	public static void stop(Context context)
	{
		context.stopService(new Intent(context, OrientationService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service after it is killed, so it goes on
		// receiving configuration changes.
		return START_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		CalibrationReceiver.updateCalibrationWidgets(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns null, so binding is refused and the service runs only when started.
		return null;
	}
}
