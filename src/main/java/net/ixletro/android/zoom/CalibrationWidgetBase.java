/*
 * Base widget provider for calibration widgets that builds their tap intents. Each PendingIntent
 * is a broadcast to CalibrationReceiver that carries the action, the widget id as its data URI and
 * the calibration type as an extra.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CalibrationWidgetBase extends AppWidgetProvider {

    /**
     * Builds a broadcast to CalibrationReceiver for one widget, with the calibration type in the
     * "caltype" extra.
     */
    protected static PendingIntent createCalibrationIntent(Context context, String action, int type, int widgetId) {
        Intent intent = new Intent(context, CalibrationReceiver.class);
        // The action is part of intent matching, so different actions for the same widget give
        // separate PendingIntents.
        intent.setAction(action);
        intent.setData(Uri.parse(String.valueOf( widgetId ))); // needed to ensure onnly one pi per id, not just per type
        intent.putExtra( "caltype", type);

        // The request code is also the widget id. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing matching intent, so the newest type wins.
        return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
