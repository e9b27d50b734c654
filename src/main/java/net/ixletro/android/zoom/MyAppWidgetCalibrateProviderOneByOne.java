/*
 * Calibration widget that sizes its spacer views to CellInfo's current cell width and height, and
 * wires four arrow taps to calibration intents with index 0 and the widget id. Enabling the first
 * instance clears cell prefs with (true, false) and starts OrientationService. Disabling the last
 * instance stops it, and deleting only shows a toast.
 */
package net.ixletro.android.zoom;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

public class MyAppWidgetCalibrateProviderOneByOne extends CalibrationWidgetBase
{
	/**
	 * Static and synchronized on this class, so updates from any instance of this widget type run
	 * one at a time.
	 */
	public static synchronized void updateCalibrationWidget(
			Context context,
			AppWidgetManager appWidgetManager,
			int appWidgetId)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_calibrate);

		// setInt calls setWidth and setHeight on the spacer views through RemoteViews.
		views.setInt(R.id.hspace, "setWidth", CellInfo.getCurrentWidth(context));
		views.setInt(R.id.vspace, "setHeight", CellInfo.getCurrentHeight(context));

		views.setOnClickPendingIntent(R.id.icon_down, createCalibrationIntent(context, "net.ixletro.android.zoom.ACTION_CALIBRATE_DOWN", 0, appWidgetId));
		views.setOnClickPendingIntent(R.id.icon_right, createCalibrationIntent(context, "net.ixletro.android.zoom.ACTION_CALIBRATE_RIGHT", 0, appWidgetId));
		views.setOnClickPendingIntent(R.id.icon_left, createCalibrationIntent(context, "net.ixletro.android.zoom.ACTION_CALIBRATE_LEFT", 0, appWidgetId));
		views.setOnClickPendingIntent(R.id.icon_up, createCalibrationIntent(context, "net.ixletro.android.zoom.ACTION_CALIBRATE_UP", 0, appWidgetId));

		appWidgetManager.updateAppWidget(appWidgetId, views);		
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		for (int i: appWidgetIds)
			updateCalibrationWidget(context, appWidgetManager, i);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		Messages.showLongToastRes(context, R.string.f_small_calibration_widget_deleted);
	}

	@Override
	public void onDisabled(Context context)
	{
		OrientationService.stop(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		Messages.showLongToastRes(context, R.string.f_small_calibration_widget_created);
		CellInfo.clearCellPrefs(context, true, false);
		OrientationService.start(context);
	}
}
