/*
 * App widget provider that turns host broadcasts into redraw requests and cleanup. Every update
 * path queues widget ids on UpdateService and then starts that service, so the queue is a static
 * hand-off that must be filled before startService is called. Deletion tears down the downloads,
 * file watchers, stored layout and bitmaps held for each widget. A resize broadcast rewrites the
 * stored layout's cell span and then redraws that one widget. Any other action falls through to
 * AppWidgetProvider, which dispatches to onUpdate and onDeleted.
 */
package net.ixletro.android.zoom;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class ScaleWidgetProvider extends AppWidgetProvider {

    public static void updateAll( Context c ) {
        // Flag 0 is passed to WidgetStore to select which stored ids are refreshed.
        updateLayouts(c, WidgetStore.idsWithFlags(c, 0));
    }

    /**
     * Wraps the single id so it takes the same queue-then-start path as a batch.
     */
    public static void updateWidget(Context c, int wid) {
        updateWidgetIds(c, new int[] { wid });
    }

    /**
     * Ids are queued before the service starts, so the service finds them when it runs.
     */
    public static void updateLayouts(Context c, List<Integer> widgetIds) {
        UpdateService.queueWidgetIds(widgetIds);
        c.startService( new Intent(c, UpdateService.class) );
    }

    /**
     * Array form of updateLayouts, with the same order: queue first, then start the service.
     */
    public static void updateWidgetIds(Context c, int [] widgetIds) {
        UpdateService.queueWidgetIds(widgetIds);
        c.startService( new Intent(c, UpdateService.class) );
    }


    /**
     * DownloadService and FileWatcher get the whole array on every pass, while the layout and
     * bitmaps are removed per id. With the single id that onReceive sends, both come to the same
     * thing.
     */
    public static void deleteWidgets( Context context, int widgetIds[] ) {

        final String ME = "MyAppWidgetProvider";

        // Removes everything held for each id: downloads, file observers, the stored layout,
        // bitmaps, then receiver registrations.
        for ( int wid: widgetIds ) {
            AppLog.debug(ME, "delete: " + wid);

            DownloadService.deleteForWidgets(context, widgetIds);

            FileWatcher.removeObservers(widgetIds);

            WidgetStore.removeLayout(context, wid);

            BitmapRecycler.recycleBitmapsFor(String.valueOf(wid));

            IntentReceiver.updateRegistrations(context);
        }
    }

    @Override
    public void onDeleted(Context context, int [] widgetIds) {
        deleteWidgets(context, widgetIds);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction can return null, so each branch checks for null before comparing.
        String action = intent.getAction();
        // Handled here instead of in super, and only for a single valid id in the extras.
        if ( action != null && AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final Bundle bundle = intent.getExtras();
                int wid = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
                if ( wid != AppWidgetManager.INVALID_APPWIDGET_ID )
                    onDeleted(context, new int[]{wid});
        }
        else if ( action != null && action.equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE")) {
            // A missing span reads as -1 and the resize is ignored.
            int spanX = intent.getIntExtra( "spanX", -1 );
            int spanY = intent.getIntExtra("spanY", -1);
            final int wid = intent.getIntExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );

            final String ME = "MyAppWidgetProvider";
            // For example, spanX 3 and spanY 1 for widget 5 logs "resize: id: 5: 3x1", and the
            // layout is then set to 3 by 1 cells.
            AppLog.debug(ME, "resize: id: " + wid + ": " + spanX + "x" + spanY);
            if ( spanX != -1 && spanY != -1 && wid != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // A null layout means no layout is stored for this id; that is only logged and
                // nothing is redrawn.
                Template layout = WidgetStore.loadLayout(context, wid);
                if ( layout == null )
                    AppLog.warn(ME, "unknown widget ID " + wid);
                else {
                    // The new span is applied through the current calibration and saved before the
                    // redraw reads it.
                    layout.setCells(CellInfo.toPrefsString(context), spanX, spanY);
                    WidgetStore.saveLayout(context, layout);
                    updateWidget(context, wid);
                }
            } else
                AppLog.warn(ME, "ignoring bad resize");
        } else
            super.onReceive(context, intent);
    }

    /**
     * Called through AppWidgetProvider's dispatch; both branches go through the queue-and-start
     * path.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
        // A null id array refreshes every stored widget.
        if ( widgetIds == null )
            updateAll( context );
        else
            updateWidgetIds( context, widgetIds );
    }
}
