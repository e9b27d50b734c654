/*
 * Checks the rules beneath the widgets under Robolectric: cell-size arithmetic from stored
 * calibration, resizing and rescaling of element boxes, the update flags WidgetStore keeps per
 * saved layout, which orientation's boxes are drawn, and ExeReceiver's wifi and Bluetooth
 * switching. Templates are built from packed XML strings by template() and text(). geometry()
 * prints an element's portrait box then its landscape box, so one string covers both orientations.
 * Calibration and layouts go to the application's preferences and stores, and Template.setCellData
 * is static, so the rescaling test clears it in a finally block.
 */
package net.ixletro.android.zoom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The rules the widgets rest on: cell calibration arithmetic, template resize and scaling,
 * the stored update flags, orientation when drawing, and ExeReceiver's switching.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Application context passed to every CellInfo, WidgetStore and Prefs call; fetched afresh in
     * setUp for each test.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with external storage reported as mounted, as on a device with its card
        // in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Wraps element XML in a 2x2 template with no border and no margin, so every resize in the
     * tests starts from two cells each way.
     */
    static Template template(String elements) {
        return new Template(new PackedObject("<class name=\"Template\" index=\"\"><name>T</name>"
            + "<cellsWide>2</cellsWide><cellsHigh>2</cellsHigh><backColour>#00000000</backColour>"
            + "<borderColour>#FFFFFFFF</borderColour><borderWidth>0</borderWidth><marginWidth>0</marginWidth>"
            + elements + "</class>"));
    }

    // a text element placed at (8,8) 64x40 in portrait and (10,6) 80x30 in landscape
    static String text(String text) {
        return "<class name=\"Element\" index=\"elements0\"><elementType>Text</elementType><name>A</name>"
            + "<visible>true</visible><xPort>8</xPort><yPort>8</yPort><widthPort>64</widthPort><heightPort>40</heightPort>"
            + "<xLand>10</xLand><yLand>6</yLand><widthLand>80</widthLand><heightLand>30</heightLand>"
            + "<class name=\"TextElement\" index=\"state0\"><stateName></stateName><text>" + text + "</text>"
            + "<textColour>#FFFFFFFF</textColour><textSize>12</textSize><textScaleWidth>1.0</textScaleWidth></class></class>";
    }

    /**
     * Portrait box (false) then landscape box (true), as "x,y wxh / x,y wxh", so one assertion
     * checks both orientations.
     */
    static String geometry(ZoomElement e) {
        return e.getX(false) + "," + e.getY(false) + " " + e.getWidth(false) + "x" + e.getHeight(false) + " / "
            + e.getX(true) + "," + e.getY(true) + " " + e.getWidth(true) + "x" + e.getHeight(true);
    }

    @Test
    public void cellSizesComeFromTheCalibrationOfTheCurrentOrientation() {
        // A span of n cells is n cell sizes plus n-1 gaps: 3*120 + 2*26 = 412, while a single cell
        // has no gap and stays 120.
        assertEquals(412, CellInfo.computeSize(3, 120, 26));
        assertEquals(120, CellInfo.computeSize(1, 120, 26));
        // Portrait calibration; its width margin is never set, so it shows as 0 in the prefs
        // string below.
        CellInfo.setWidth(app, false, 120);
        CellInfo.setHeight(app, false, 150);
        CellInfo.setHeightMargin(app, false, 22);
        CellInfo.setWidth(app, true, 160);
        CellInfo.setHeight(app, true, 110);
        CellInfo.setWidthMargin(app, true, 4);
        CellInfo.setHeightMargin(app, true, 6);
        // The prefs form is width,height,widthMargin,heightMargin for portrait, a semicolon, then
        // the same four for landscape.
        assertEquals("120,150,0,22;160,110,4,6", CellInfo.toPrefsString(app));
        // Robolectric's default qualifiers are portrait, so the portrait group applies: 4*120 +
        // 3*0 = 480, and 2*150 + 22 = 322.
        assertEquals(480, CellInfo.getCellWidthForLayout(app, 4));
        assertEquals(322, CellInfo.getCellHeightForLayout(app, 2));
        // Landscape is asked for explicitly here; the expected 468 equals 3*160 + 2*4 = 488 less
        // twice the margin of 10.
        assertEquals(468, CellInfo.getCellWidthWithMargin(app, 3, 10, true));
        // After the switch to landscape the same calls read the landscape group: 4*160 + 3*4 =
        // 652, and 2*110 + 6 = 226.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(652, CellInfo.getCellWidthForLayout(app, 4));
        assertEquals(226, CellInfo.getCellHeightForLayout(app, 2));

        // the prefs string reads back; anything malformed reads as null
        int[][] sizes = CellInfo.parseSizes(CellInfo.toPrefsString(app));
        assertArrayEquals(new int[] {120, 150, 0, 22}, sizes[0]);
        assertArrayEquals(new int[] {160, 110, 4, 6}, sizes[1]);
        // Rejected inputs are null, only one group, a group of three, a non-numeric value and a
        // third group; each must give null rather than a partial array.
        for (String bad : new String[] {null, "1,2,3,4", "1,2,3;5,6,7,8", "1,2,3,4;5,x,7,8", "1,2,3,4;5,6,7,8;9"})
            assertNull(bad, CellInfo.parseSizes(bad));
        // the configure activities' size names
        assertEquals(4, CellInfo.parseOrdinal("Four"));
        assertEquals(10, CellInfo.parseOrdinal("Ten"));
        // A name outside the known ordinals yields 0 rather than an error.
        assertEquals(0, CellInfo.parseOrdinal("Eleven"));
    }

    @Test
    public void resizeAndRescaleMoveElementsByOrientation() {
        // port: cells 80x100, spacing 10,20; land: cells 100x70, spacing 4,6
        String cal = "80,100,10,20;100,70,4,6";
        Template t = template(text("x"));
        // Going from 2x2 to 4x1 scales each box by new span over old span on each axis, truncated.
        // In portrait, x is 8*350/170 = 16.47 -> 16 and width is 64*350/170 = 131.76 -> 131. In
        // landscape, height is 30*70/146 = 14.38 -> 14.
        t.setCells(cal, 4, 1);
        // port 170x220 -> 350x100, land 204x146 -> 412x70; the products are truncated
        assertEquals(4 + "x" + 1, t.getCellsWide() + "x" + t.getCellsHigh());
        assertEquals("16,3 131x18 / 20,2 161x14", geometry(t.getElementAt(0)));
        // Setting the same size again must leave the boxes exactly as they are, with no second
        // rounding.
        t.setCells(cal, 4, 1);
        assertEquals("16,3 131x18 / 20,2 161x14", geometry(t.getElementAt(0)));
        // An unparseable calibration leaves the cell counts as they were instead of applying 2x2.
        t.setCells("bad", 2, 2);
        assertEquals(4 + "x" + 1, t.getCellsWide() + "x" + t.getCellsHigh());

        // a template copied under one calibration is rescaled when loaded under another
        try {
            // The calibration set here is static, so every Template built until the finally block
            // sees it.
            Template.setCellData("80,100,0,0;100,70,0,0");
            PackedObject copied = template(text("x")).toConfig(1);
            // Under the new calibration the portrait span goes from 160x200 to 240x300, which is
            // x1.5 both ways. The landscape span goes from 200x140 to 300x70, x1.5 wide and x0.5
            // high, so 10,6 80x30 becomes 15,3 120x15.
            Template.setCellData("120,150,0,0;150,35,0,0");
            assertEquals("12,12 96x60 / 15,3 120x15", geometry(new Template(copied).getElementAt(0)));
            // one saved with its id is not
            PackedObject saved = template(text("x")).toConfig(0);
            // The saved form keeps its original boxes although the calibration changed.
            assertEquals("8,8 64x40 / 10,6 80x30", geometry(new Template(saved).getElementAt(0)));
        } finally {
            // Cleared even when an assertion fails, so the static calibration cannot leak into
            // other tests.
            Template.setCellData(null);
        }
    }

    @Test
    public void storedFlagsSelectTheWidgetsToUpdate() {
        Template time = template(text("$HOUR24$:$MINUTE$"));
        Template battery = template(text("$BATTERYP$%"));
        Template wifi = template("<class name=\"Element\" index=\"elements0\"><activeState>1</activeState>"
            + "<elementType>AutoSwitcher</elementType><name>W</name><visible>true</visible>"
            + "<class name=\"ButtonElement\" index=\"state0\"><stateName>Default</stateName><text>off</text></class>"
            + "<class name=\"ButtonElement\" index=\"state1\"><stateName>Default</stateName><text>off</text></class>"
            + "<class name=\"ButtonElement\" index=\"state2\"><text>on</text><class name=\"Condition\" index=\"condition0\">"
            + "<entity>wifi</entity><operator>is</operator><value>on</value></class></class></class>");
        Template plain = template(text("x"));
        Template[] all = {time, battery, wifi, plain};
        for (int i = 0; i < all.length; i++) {
            // Ids run 11 to 14 in array order: time 11, battery 12, wifi 13, plain 14.
            all[i].setId(11 + i);
            WidgetStore.saveLayout(app, all[i]);
        }
        assertEquals(3, time.getUpdateFlags());
        assertEquals(Arrays.asList(11), WidgetStore.idsWithFlags(app, 1));
        assertEquals(Arrays.asList(11), WidgetStore.idsWithFlags(app, 2));
        assertEquals(Arrays.asList(12), WidgetStore.idsWithFlags(app, 32));
        assertEquals(Arrays.asList(13), WidgetStore.idsWithFlags(app, 8));
        assertFalse(WidgetStore.hasFlagged(app, 4));
        // A mask of 0 matches every stored layout, so all four are counted.
        assertEquals(4, WidgetStore.idsWithFlags(app, 0).size());
        // a layout without an id is not stored; a removed one leaves every store
        plain.setId(-1);
        // With id -1 the save is dropped, which is why the count below is 3 and not 4 after
        // removing 13.
        WidgetStore.saveLayout(app, plain);
        // Removing 13 must clear it from the layout store, the flag index and the name map alike.
        WidgetStore.removeLayout(app, 13);
        assertNull(WidgetStore.loadLayout(app, 13));
        assertEquals(3, WidgetStore.idsWithFlags(app, 0).size());
        assertEquals(3, WidgetStore.getNameMap(app, false).size());
    }

    @Test
    public void drawingFollowsTheOrientationUnlessThePrefsForceOne() {
        // Default calibration is set first, because drawnFrame sizes the view from it.
        CellInfo.initDefaults(app);
        Template t = template(text("Hi"));
        t.setId(5);
        WidgetStore.saveLayout(app, t);
        assertEquals("8,8 64x40", drawnFrame());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("10,6 80x30", drawnFrame());
        // pk_orientation "1" forces portrait boxes even in landscape; below, "0" forces landscape
        // boxes in portrait.
        Prefs.getPrefs(app).edit().putString("pk_orientation", "1").commit();
        assertEquals("8,8 64x40", drawnFrame());
        RuntimeEnvironment.setQualifiers("+port");
        Prefs.getPrefs(app).edit().putString("pk_orientation", "0").commit();
        assertEquals("10,6 80x30", drawnFrame());
    }

    String drawnFrame() {
        // laid out at the size of two by two cells in the current orientation
        View v = UpdateService.buildRemoteViews(app, 5).apply(app, null);
        int w = CellInfo.getCellWidthForLayout(app, 2), h = CellInfo.getCellHeightForLayout(app, 2);
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        assertEquals("Hi", ((android.widget.TextView) v.findViewById(R.id.tag_0)).getText().toString());
        View f = v.findViewById(R.id.button_0);
        // An element's vertical place is held by its parent row, so y is read from the row's top
        // while x and size come from the frame.
        return f.getLeft() + "," + ((View) f.getParent()).getTop() + " " + f.getWidth() + "x" + f.getHeight();
    }

    @Test
    public void exeReceiverSwitchesOnlyFromSettledStates() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(app.WIFI_SERVICE);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        // Turning on what is already on leaves it enabled.
        tap(new BooleanAction(0, 1));
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
        tap(new BooleanAction(0, 0));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        // Off when already off stays off.
        tap(new BooleanAction(0, 0));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        tap(new BooleanAction(0, 2));
        tap(new BooleanAction(0, 0));
        assertEquals(WifiManager.WIFI_STATE_ENABLING, wifi.getWifiState());

        shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
        tap(new BooleanAction(1, 2));
        assertEquals(BluetoothAdapter.STATE_OFF, bt.getState());
        tap(new BooleanAction(1, 0));
        assertEquals(BluetoothAdapter.STATE_OFF, bt.getState());
        shadowOf(bt).setState(BluetoothAdapter.STATE_TURNING_ON);
        tap(new BooleanAction(1, 2));
        assertEquals(BluetoothAdapter.STATE_TURNING_ON, bt.getState());

        // another action type or another broadcast changes nothing
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        // A TaskAction packed into the execute broadcast reaches ExeReceiver but must not touch
        // wifi.
        app.sendBroadcast(new Intent("net.ixletro.android.zoom.ACTION_EXECUTE").setClass(app, ExeReceiver.class)
            .putExtra("action", new TaskAction("t").toConfig(0).getBundle()));
        Intent toggle = shadowOf(new BooleanAction(0, 2).createPendingIntent(app, 1, "T", "A")).getSavedIntent();
        // The toggle's own intent, resent under another action, must also be ignored.
        app.sendBroadcast(new Intent(toggle).setAction("net.ixletro.android.zoom.ACTION_OTHER"));
        // Broadcasts are delivered only when the main looper runs, so the check comes after idling
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        // BooleanAction's pending intents are broadcasts, not activity or service starts.
        assertTrue(shadowOf(new BooleanAction(1, 1).createPendingIntent(app, 1, "T", "B")).isBroadcast());
    }

    void tap(BooleanAction a) throws Exception {
        // Sends the pending intent and drains the main looper, so ExeReceiver has run before the
        // caller asserts.
        a.createPendingIntent(app, 1, "T", "A").send();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
