/*
 * Calibration widget like the one-cell version, but its spacers take CellInfo's size for a layout
 * of 2, its arrow intents carry index 1, and it logs the new dimensions. Enabling clears cell
 * prefs with (false, true) before the toast and starts OrientationService; disabling the last
 * instance stops it.
 */
package net.ixletro.android.zoom;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

public class MyAppWidgetCalibrateProviderTwoByTwo extends CalibrationWidgetBase
{
	/**
	 * Static synchronized on this class, so updates of this widget type run one at a time, though
	 * not in step with the one-cell type's lock.
	 */
	public static synchronized void updateCalibrationWidget(
			Context context,
			AppWidgetManager appWidgetManager,
			int appWidgetId)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_calibrate);

		views.setInt(R.id.hspace, "setWidth", CellInfo.getCellWidthForLayout(context, 2));
		views.setInt(R.id.vspace, "setHeight", CellInfo.getCellHeightForLayout(context, 2));

		AppLog.debug("Cal2x2", "width: " + CellInfo.getCellWidthForLayout(context, 2) + " height " + CellInfo.getCellHeightForLayout(context, 2));
		AppLog.debug("Cal2x2", "new dims: " + CellInfo.toPrefsString(context));

		views.setOnClickPendingIntent(R.id.icon_down, createCalibrationIntent(context, "net.ixletro.android.zoom.ACTION_CALIBRATE_DOWN", 1, appWidgetId));
		views.setOnClickPendingIntent(R.id.icon_right, createCalibrationIntent(context, "net.ixletro.android.zoom.ACTION_CALIBRATE_RIGHT", 1, appWidgetId));
		views.setOnClickPendingIntent(R.id.icon_left, createCalibrationIntent(context, "net.ixletro.android.zoom.ACTION_CALIBRATE_LEFT", 1, appWidgetId));
		views.setOnClickPendingIntent(R.id.icon_up, createCalibrationIntent(context, "net.ixletro.android.zoom.ACTION_CALIBRATE_UP", 1, appWidgetId));

		appWidgetManager.updateAppWidget(appWidgetId, views);		
	}

	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Each id gets its own RemoteViews and its own update call.
		for (int i: appWidgetIds)
			updateCalibrationWidget(context, appWidgetManager, i);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// Deleting locks the cell values before the toast, while the one-cell widget only shows a
		// toast.
		CellInfo.setCellLocked(context, true);
		Messages.showToastRes(context, R.string.f_large_calibration_widget_deleted);
	}

	@Override
	public void onDisabled(Context context)
	{
		OrientationService.stop(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		CellInfo.clearCellPrefs(context, false, true);
		Messages.showLongToastRes(context, R.string.f_large_calibration_widget_created);
		OrientationService.start(context);
	}
}
