/*
 * Drives the calibration widgets end to end under Robolectric. The main Zoom screen first seeds
 * the cell prefs from a preset launcher. ShadowAppWidgetManager then places the 1x1 and 2x2
 * calibrate widgets, their arrow buttons are clicked, a configuration change redraws both, and
 * delete and disable broadcasts end with the cell lock set. Every check reads back CellInfo's
 * prefs string. Its two semicolon-separated groups hold portrait then landscape width, height,
 * width margin and height margin. The steps of the first test must run in order, because each tap
 * changes the shared prefs that the next assertion reads.
 */
package net.ixletro.android.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The calibration widgets, placed and deleted by the home screen (ShadowAppWidgetManager
 * and the broadcasts the system sends), their arrows tapped, the device rotated.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    /**
     * The application context that all prefs, broadcasts and started services go through.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow widget manager acts as the home screen: it creates widgets and returns the views
     * their providers last pushed.
     */
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void calibrationWidgetsStepSizesAndMarginsRedrawOnRotationAndLockWhenDeleted() {
        // first run of the main screen on a launcher with a preset: portrait 120,150 margins 0,22
        ZoomTest.installPresetLauncher(app);
        // setup() runs create, start and resume, so the first-run handling checked next has
        // already happened.
        ActivityController<Zoom> main = Robolectric.buildActivity(Zoom.class).setup();
        Zoom zoom = main.get();
        assertEquals("120,150,0,22;106,74,0,0", CellInfo.toPrefsString(app));
        // Menu item 11 is absent here. It is present at the end, after deleting the 2x2 widget has
        // set the lock.
        assertNull(shadowOf(zoom).getOptionsMenu().findItem(11));
        main.pause(); // the user goes to the home screen

        // the 1x1 widget: its enabling clears the portrait size and starts the service
        int small = home.createWidget(MyAppWidgetCalibrateProviderOneByOne.class, R.layout.appwidget_calibrate);
        // Only the portrait width and height change, from 120,150 to 80,100. The 22 height margin
        // and the landscape group stay as they were.
        assertEquals("80,100,0,22;106,74,0,0", CellInfo.toPrefsString(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OrientationService.class.getName(), service.getComponent().getClassName());
        // The service is built from the intent the provider started, and a start command is run so
        // it is live when the rotation is fed to it later.
        OrientationService running = Robolectric.buildService(OrientationService.class, service).create().startCommand(0, 1).get();
        // hspace and vspace carry the shown size as their minimum width and height. A 1x1 shows
        // one cell, 80 by 100.
        assertSpaces(small, 80, 100);
        tap(small, R.id.icon_down);
        tap(small, R.id.icon_left);
        // On the 1x1 each tap steps the portrait size by 2: down grows the height from 100 to 102,
        // and left narrows the width from 80 to 78.
        assertSpaces(small, 78, 102);

        // the 2x2 widget: the system enables its provider, then the home screen places it
        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED, MyAppWidgetCalibrateProviderTwoByTwo.class, 0);
        int large = home.createWidget(MyAppWidgetCalibrateProviderTwoByTwo.class, R.layout.appwidget_calibrate);
        // Since the 1x1 taps, the portrait margins have gone from 0,22 to 0,0, while the sizes
        // 78,102 set by the taps remain.
        assertEquals("78,102,0,0;106,74,0,0", CellInfo.toPrefsString(app));
        // Two cells each way with zero margins: 2 x 78 = 156 and 2 x 102 = 204.
        assertSpaces(large, 156, 204);
        tap(large, R.id.icon_right);
        tap(large, R.id.icon_down);
        tap(large, R.id.icon_up);
        tap(large, R.id.icon_down);
        // On the 2x2 the arrows step the margins instead: right gives a width margin of 2, and
        // down, up, down leave a height margin of 2.
        assertEquals("78,102,2,2;106,74,0,0", CellInfo.toPrefsString(app));
        // The margin is added once, between the two cells: 2 x 78 + 2 = 158 and 2 x 102 + 2 = 206.
        assertSpaces(large, 158, 206);
        // a margin that would go below 0 is ignored
        tap(large, R.id.icon_left);
        tap(large, R.id.icon_left);
        // The first left takes the width margin from 2 to 0. The second would make it -2, so it
        // stays at 0.
        assertEquals("78,102,0,2;106,74,0,0", CellInfo.toPrefsString(app));

        // rotation: both widgets show the landscape values
        RuntimeEnvironment.setQualifiers("+land");
        // The service is handed the new configuration directly, as the system would after the
        // qualifier switch.
        running.onConfigurationChanged(app.getResources().getConfiguration());
        assertSpaces(small, 106, 74);
        // The landscape margins are 0, so 2 x 106 = 212 and 2 x 74 = 148.
        assertSpaces(large, 212, 148);
        tap(small, R.id.icon_up);
        // In landscape a tap changes only the landscape group (height 74 to 72); the portrait
        // group is untouched.
        assertEquals("78,102,0,2;106,72,0,0", CellInfo.toPrefsString(app));

        // deleting the 1x1 does not lock, deleting the 2x2 does; the last of each kind stops the service
        send(AppWidgetManager.ACTION_APPWIDGET_DELETED, MyAppWidgetCalibrateProviderOneByOne.class, small);
        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED, MyAppWidgetCalibrateProviderOneByOne.class, 0);
        assertFalse(CellInfo.isCellLocked(app));
        // A stop request for the service follows the 1x1 provider's disable, even though the 2x2
        // widget is still placed.
        assertEquals(service.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        send(AppWidgetManager.ACTION_APPWIDGET_DELETED, MyAppWidgetCalibrateProviderTwoByTwo.class, large);
        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED, MyAppWidgetCalibrateProviderTwoByTwo.class, 0);
        // Only the 2x2's removal sets the lock.
        assertTrue(CellInfo.isCellLocked(app));
        assertEquals(service.getComponent(), shadowOf(app).getNextStoppedService().getComponent());

        // back on the main screen, its More menu offers to email the cell info
        main.resume();
        // Work posted while resuming is run before the menu is read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ml_email_cell_info), shadowOf(zoom).getOptionsMenu().findItem(11).getTitle());
    }

    @Test
    public void cellSizesWithMarginsAndClearingTheCurrentOrientation() {
        // spacing goes only between cells; a margin comes off both sides (computeSize, the prefs
        // string and parseSizes are checked in WidgetRulesTest)
        CellInfo.setWidth(app, false, 120);
        CellInfo.setHeight(app, false, 150);
        CellInfo.setWidthMargin(app, false, 4);
        CellInfo.setHeightMargin(app, false, 26);
        CellInfo.setWidth(app, true, 160);
        CellInfo.setHeight(app, true, 110);
        // Three gaps for four cells: 480 + 12 = 492.
        assertEquals(4 * 120 + 3 * 4, CellInfo.getCellWidth(app, 4, false));
        // The 26 margin is added once between the two cells, and the given 5 comes off both outer
        // sides: 300 + 26 - 10 = 316.
        assertEquals(2 * 150 + 26 - 2 * 5, CellInfo.getCellHeightWithMargin(app, 2, 5, false));
        // Landscape margins were never set, so two cells are exactly 2 x 160 = 320.
        assertEquals(2 * 160, CellInfo.getCellWidth(app, 2, true));

        // clearing touches the current orientation only, and unlocks
        CellInfo.setCellLocked(app, true);
        CellInfo.clearCellPrefs(app, true, true);
        // Portrait falls back to the IconSizes portrait width and height with margins 0,0, while
        // landscape keeps 160,110.
        assertEquals(IconSizes.portraitWidth + "," + IconSizes.portraitHeight + ",0,0;160,110,0,0", CellInfo.toPrefsString(app));
        assertFalse(CellInfo.isCellLocked(app));
    }

    private void assertSpaces(int widget, int width, int height) {
        // Reads the view the home screen was last given for this widget, so it shows the size
        // after the latest redraw.
        View v = home.getViewFor(widget);
        assertEquals(width, ((TextView) v.findViewById(R.id.hspace)).getMinWidth());
        assertEquals(height, ((TextView) v.findViewById(R.id.vspace)).getMinHeight());
    }

    private void tap(int widget, int arrow) {
        home.getViewFor(widget).findViewById(arrow).performClick();
        // Work that the click queues on the main looper runs before the caller asserts.
        shadowOf(app.getMainLooper()).idle();
    }

    private void send(String action, Class<?> provider, int widget) {
        Intent intent = new Intent(action).setComponent(new ComponentName(app, provider));
        // An id of 0 marks an action for the provider as a whole, such as ENABLED or DISABLED,
        // which carries no widget id.
        if (widget != 0)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        // The intent names the provider component, so only that receiver gets it.
        app.sendBroadcast(intent);
        shadowOf(app.getMainLooper()).idle();
    }
}
