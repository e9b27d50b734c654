/*
 * Handles calibration broadcasts by reading the current cell height and width, either the plain
 * values or the margin values, then moving one of them by 2 according to the intent action. The
 * changed value is stored back through CellInfo for the current orientation, and every placed 1x1
 * and 2x2 calibration widget is redrawn. A step that would make either value negative is dropped:
 * nothing is stored and no widget is redrawn.
 */
package net.ixletro.android.zoom;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CalibrationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int height, width;

		// A missing "caltype" extra gives 0, which selects the plain cell size; any other value
		// selects the margin values.
		int type = intent.getIntExtra("caltype", 0);
		if (type == 0)
			height = CellInfo.getCurrentHeight(context);
		else
			height = CellInfo.getCurrentHeightMargin(context);
		if (type == 0)
			width = CellInfo.getCurrentWidth(context);
		else
			width = CellInfo.getCurrentWidthMargin(context);

		// Kept so that only the dimension that actually changed is written back.
		final int oldHeight = height, oldWidth = width;

		// DOWN grows height and UP shrinks it. LEFT shrinks width, and any unlisted action grows it.
		// Each step is 2.
		if (intent.getAction().equals("net.ixletro.android.zoom.ACTION_CALIBRATE_DOWN"))
			height += 2;
		else if (intent.getAction().equals("net.ixletro.android.zoom.ACTION_CALIBRATE_UP"))
			height -= 2;
		else if (intent.getAction().equals("net.ixletro.android.zoom.ACTION_CALIBRATE_LEFT"))
			width -= 2;
		else 
			width += 2;

		// For example, a height of 0 with an UP action becomes -2 and is rejected, leaving the
		// stored values as they were.
		if ((height < 0) || (width < 0))
			AppLog.debug(TAG, "ignoring negative height/width spec");
		else
		{
			// The else binds to the inner type check, so nothing is written when the width is
			// unchanged.
			if (width != oldWidth) 
				if (type == 0)
					CellInfo.setWidthForOrientation(context, width);
				else
					CellInfo.setWidthMarginForOrientation(context, width);

			if (height != oldHeight)
				if (type == 0)
					CellInfo.setHeightForOrientation(context, height);
				else
					CellInfo.setHeightMarginForOrientation(context, height);
		
			updateCalibrationWidgets(context);
		}
	}

	/**
	 * Redraws every placed calibration widget with the values of the current orientation.
	 */
	static void updateCalibrationWidgets(Context context)
	{
			int [] widgetIds;
	
			// 1x1 widgets
			AppWidgetManager gm = AppWidgetManager.getInstance(context);
			// Each provider class is queried separately, and each widget ID is refreshed by its
			// own provider's static update method.
			widgetIds = gm.getAppWidgetIds(
				new ComponentName(
					context.getPackageName(),
					MyAppWidgetCalibrateProviderOneByOne.class.getName()));
			if (widgetIds != null)
				for (int id : widgetIds)
					MyAppWidgetCalibrateProviderOneByOne.updateCalibrationWidget(
						context, gm, id);
	
			// 2x2 widgets
			widgetIds = gm.getAppWidgetIds(
				new ComponentName(
					context.getPackageName(),
					MyAppWidgetCalibrateProviderTwoByTwo.class.getName()));
			if (widgetIds != null)
				for (int id : widgetIds)
					MyAppWidgetCalibrateProviderTwoByTwo.updateCalibrationWidget(
						context, gm, id);
	}

	private final static String TAG = "CalibrationReceiver";
}
