/*
 * Drives widgets end to end under Robolectric, with ShadowAppWidgetManager as the home screen.
 * setUp exports a saved Panel template. place() then creates a widget from its provider's
 * meta-data, runs its configure activity, picks a template in the chooser, passes through the
 * editor, dismisses the one-time calibration warning and runs UpdateService so the widget has a
 * view. drawn() lays that view out at its cells' calibrated size, and the tests compare boxes,
 * colours and pixels with the stored template, or tap elements and check the activity, broadcast
 * or setting each action produced. Activities are launched, followed and finished through screens,
 * in the order a user would go.
 */
package net.ixletro.android.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Widgets: Robolectric's ShadowAppWidgetManager plays the home screen. A widget is placed
 * through its configure activity, drawn by UpdateService, and its elements are tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    /**
     * Android resource namespace, needed to read attributes from the provider's appwidget XML.
     */
    static final String NS = "http://schemas.android.com/apk/res/android";

    // A 2x2 template with one element of each drawn kind; each element runs another action.
    static final String PANEL = "<class name=\"Template\" index=\"\"><name>Panel</name>"
        + "<cellsWide>2</cellsWide><cellsHigh>2</cellsHigh><backColour>#FF202020</backColour>"
        + "<borderColour>#FFFFFFFF</borderColour><borderWidth>1</borderWidth><marginWidth>4</marginWidth>"
        + el("Rect", "Box", 8, 8, 64, 40, "<class name=\"RectElement\" index=\"state0\"><stateName></stateName>"
            + "<startColour>#FFFF0000</startColour><endColour>#FFFF0000</endColour><shade>none</shade>"
            + "<corners>all</corners><cornerRadius>0</cornerRadius>"
            + "<class name=\"SettingAction\" index=\"onClick0\"><name>wifi</name></class></class>", 0)
        + el("Text", "Label", 8, 56, 136, 32, "<class name=\"TextElement\" index=\"state0\"><stateName></stateName>"
            + "<text>Hello</text><textColour>#FF00FF00</textColour><textSize>14</textSize><textScaleWidth>1.0</textScaleWidth>"
            + "<class name=\"BroadcastAction\" index=\"onClick0\"></class></class>", 1)
        + el("Image", "Pic", 80, 8, 64, 40, "<class name=\"ImageElement\" index=\"state0\"><stateName></stateName>"
            + "<uri>android.resource://net.ixletro.android.zoom/drawable/icon</uri><alpha>255</alpha>"
            + "<class name=\"LoadAppAction\" index=\"onClick0\"><class name=\"AppData\" index=\"AppData\">"
            + "<className>com.example.mail.Inbox</className><packageName>com.example.mail</packageName></class></class></class>", 2)
        + el("Oval", "Dot", 8, 96, 40, 40, "<class name=\"OvalElement\" index=\"state0\"><stateName></stateName>"
            + "<startColour>#FF0000FF</startColour><endColour>#FF0000FF</endColour><shade>none</shade>"
            + "<class name=\"EditAction\" index=\"onClick0\"></class></class>", 3)
        + button("Wifi", 48, 96, "<entity>wifi</entity><newValue>toggle</newValue>", "BooleanAction", 4)
        + button("BT", 96, 96, "<entity>bt</entity><newValue>on</newValue>", "BooleanAction", 5)
        + button("Task", 8, 144, "<name>Backup</name>", "TaskAction", 6)
        + button("Dial", 88, 144, "<intent>#Intent;action=android.intent.action.DIAL;end</intent><label>Dial</label>",
            "ShortcutAction", 7)
        + "</class>";

    /**
     * Packs one element with the same box in portrait and landscape, so orientation never moves
     * it; i is its index among the elements, matching getElementAt(i) in the tests.
     */
    static String el(String type, String name, int x, int y, int w, int h, String state, int i) {
        return "<class name=\"Element\" index=\"elements" + i + "\"><elementType>" + type + "</elementType>"
            + "<name>" + name + "</name><visible>true</visible>"
            + "<xPort>" + x + "</xPort><yPort>" + y + "</yPort><widthPort>" + w + "</widthPort><heightPort>" + h + "</heightPort>"
            + "<xLand>" + x + "</xLand><yLand>" + y + "</yLand><widthLand>" + w + "</widthLand><heightLand>" + h + "</heightLand>"
            + state + "</class>";
    }

    /**
     * Every button is 48x40 with yellow 12-point text; the action class and its inner XML are
     * passed in, so one helper builds switches, tasks and shortcuts.
     */
    static String button(String text, int x, int y, String action, String actionClass, int i) {
        return el("Button", text, x, y, 48, 40, "<class name=\"ButtonElement\" index=\"state0\"><stateName></stateName>"
            + "<text>" + text + "</text><textColour>#FFFFFF00</textColour><textSize>12</textSize><textScaleWidth>1.0</textScaleWidth>"
            + "<class name=\"" + actionClass + "\" index=\"onClick0\">" + action + "</class></class>", i);
    }

    Application app;
    /**
     * Helper through which activities are launched, followed into the screens they start, and
     * finished with Done.
     */
    final Screens screens = new Screens();
    ShadowAppWidgetManager home;
    /**
     * Counts calibration warnings dismissed by place(), so a test can check that only the first
     * placement warns.
     */
    int warnings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the SD card is mounted, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = shadowOf(AppWidgetManager.getInstance(app));
        // the user's saved templates, as Zoom stores them
        LayoutStore store = new LayoutStore();
        store.addLayout(new Template(new PackedObject(PANEL)));
        // The chooser lists saved templates, so the export must succeed or no test can pick Panel.
        assertTrue(store.exportToDevice(app, "data.xml"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher reads the provider's meta-data, creates the widget and keeps its info. */
    int addWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // Meta-data has to be asked for with GET_META_DATA, otherwise the receiver info carries
        // none to load.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA);
        XmlResourceParser xml = receiver.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips to the first start tag, so the attributes are read from the provider's root
        // element.
        while (xml.getEventType() != XmlResourceParser.START_TAG)
            xml.next();
        info.initialLayout = xml.getAttributeResourceValue(NS, "initialLayout", 0);
        String configure = xml.getAttributeValue(NS, "configure");
        // A configure component is set only when the XML names one.
        if (configure != null)
            info.configure = new ComponentName(app.getPackageName(), configure);
        int id = home.createWidget(provider, info.initialLayout);
        // Registering the info lets configure() find the configure activity through
        // AppWidgetManager.
        home.putWidgetInfo(id, info);
        return id;
    }

    /** The launcher starts the widget's configure activity with its id. */
    Activity configure(int id) throws Exception {
        ComponentName c = AppWidgetManager.getInstance(app).getAppWidgetInfo(id).configure;
        // Starts configure the way a launcher does: ACTION_APPWIDGET_CONFIGURE aimed at the
        // component, carrying the new widget's id.
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(c)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity a = screens.launch(Class.forName(c.getClassName()).asSubclass(Activity.class), i);
        idle();
        return a;
    }

    /** Picks a template in the chooser; the editor opens on its properties, and Done there returns to it. */
    Edit choose(Activity conf, String name) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        LayoutListAdapter a = (LayoutListAdapter) list.getAdapter();
        int pos = 0;
        // Scans the adapter for the first template with this name; the name has to be in the list.
        while (!a.getLayout(pos).getName().equals(name))
            pos++;
        // A click on the inflated row, as a user's tap would be, picks the template and opens the
        // editor.
        list.performItemClick(a.getView(pos, null, list), pos, pos);
        idle();
        Edit edit = screens.follow(conf, Edit.class);
        // The configure flow opens the editor in mode 1; a tap on a placed widget opens it in mode
        // 2.
        assertEquals(1, edit.getIntent().getIntExtra("mode", 0));
        idle();
        EditProperties props = screens.follow(edit, EditProperties.class);
        // The editor opens on its properties first; finishing them returns to the editor, which
        // the caller finishes.
        screens.done(edit, props);
        idle();
        return edit;
    }

    /** Runs the services the app started, as Android would, and waits for UpdateService's worker. */
    void runServices() throws Exception {
        // Drains every started service intent; only UpdateService is run, the others are skipped.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (!s.getComponent().getClassName().equals(UpdateService.class.getName()))
                continue;
            // One create and one start command, as the system would deliver them.
            ServiceController<UpdateService> sc = Robolectric.buildService(UpdateService.class, s).create().startCommand(0, 1);
            // Polls every 20 ms, up to 500 times (about ten seconds), until the service stops
            // itself, then requires that it did.
            for (int n = 0; n < 500 && !shadowOf(sc.get()).isStoppedBySelf(); n++)
                Thread.sleep(20);
            assertTrue(shadowOf(sc.get()).isStoppedBySelf());
            // Destroyed, so the next started intent gets a fresh instance.
            sc.destroy();
        }
        // Lets whatever the worker posted to the main thread run before the caller looks at the
        // widget.
        idle();
    }

    /** The widget view laid out at the widget's size under the current calibration. */
    View drawn(int id, int w, int h) {
        View v = home.getViewFor(id);
        // Pixel size of w by h cells in the current orientation, the size a launcher would give
        // this widget.
        int pw = CellInfo.getCellWidthForLayout(app, w), ph = CellInfo.getCellHeightForLayout(app, h);
        v.measure(View.MeasureSpec.makeMeasureSpec(pw, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(ph, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, pw, ph);
        return v;
    }

    static Bitmap picture(View v) {
        // The view must be laid out first, since its size sets the bitmap's; ARGB_8888 keeps exact
        // colours for pixel checks.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Places a widget of w by h cells with the named template; returns its id. */
    int place(int w, int h, String template) throws Exception {
        // The provider class name comes from the ordinal names, e.g. 2 and 1 give
        // MyAppWidgetProviderTwoByOne, so each size has its own provider class.
        int id = addWidget(Class.forName("net.ixletro.android.zoom.MyAppWidgetProvider" + CellInfo.getOrdinalName(w) + "By" + CellInfo.getOrdinalName(h))
            .asSubclass(AppWidgetProvider.class));
        Activity conf = configure(id);
        // Done on the editor hands the chosen template back to the configure activity.
        screens.done(conf, choose(conf, template));
        idle();
        // If configure is still open, the calibration warning is showing, and its positive button
        // lets configure finish.
        if (!conf.isFinishing()) {
            // the one-time calibration warning
            AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.dt_last_calibration_warning), shadowOf(warning).getTitle());
            warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            warnings++;
        }
        assertTrue(conf.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        // The result must carry the same widget id the launcher created.
        assertEquals(id, shadowOf(conf).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Placement starts UpdateService; running it gives the widget the view that drawn() reads.
        runServices();
        return id;
    }

    @Test
    public void placeWidgetOfEachSizeThroughItsConfigureActivity() throws Exception {
        // a launcher with a calibration preset: the first placement warns once
        ZoomTest.installPresetLauncher(app);

        // The view that must be visible for each element: Rect, Image and Oval use background_,
        // Text uses tag_ and buttons use color_, suffixed with the element's index.
        int[] shown = {R.id.background_0, R.id.tag_1, R.id.background_2, R.id.background_3,
            R.id.color_4, R.id.color_5, R.id.color_6, R.id.color_7};
        // Each element's frame; its left and size, with its row's top, give the drawn box.
        int[] frames = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7};
        // All sixteen sizes from 1x1 to 4x4 are placed from the same 2x2 template, so most
        // placements resize it.
        for (int w = 1; w <= 4; w++)
            for (int h = 1; h <= 4; h++) {
                String size = w + "x" + h;
                int id = place(w, h, "Panel");
                Template t = WidgetStore.loadLayout(app, id);
                assertEquals(size, t.getCellsWide() + "x" + t.getCellsHigh());
                assertEquals("Panel.w", t.getName());
                View v = drawn(id, w, h);
                assertEquals(View.VISIBLE, v.findViewById(R.id.border_image).getVisibility());
                for (int i = 0; i < 8; i++) {
                    ZoomElement e = t.getElementAt(i);
                    View f = v.findViewById(frames[i]), row = (View) f.getParent(), rows = (View) row.getParent();
                    assertEquals(size + " " + e.getName(), View.VISIBLE, v.findViewById(shown[i]).getVisibility());
                    // where it is stored, cut at the widget's edge
                    assertEquals(size + " " + e.getName(), e.getX(false) + "," + e.getY(false) + " "
                        + (Math.min(e.getRight(false), row.getWidth()) - e.getX(false)) + "x" + (Math.min(e.getBottom(false), rows.getHeight()) - e.getY(false)),
                        f.getLeft() + "," + row.getTop() + " " + f.getWidth() + "x" + f.getHeight());
                }
                assertEquals("Hello", ((TextView) v.findViewById(R.id.tag_1)).getText().toString());
                assertEquals(0xFF00FF00, ((TextView) v.findViewById(R.id.tag_1)).getCurrentTextColor());
                // Read through the text layout, so this is the text as shown on screen.
                assertEquals("Wifi", ((TextView) v.findViewById(R.id.color_4)).getLayout().getText().toString()); // as shown
                assertEquals(0xFFFFFF00, ((TextView) v.findViewById(R.id.color_4)).getCurrentTextColor());
                assertNotNull(((ImageView) v.findViewById(R.id.background_2)).getDrawable());
                if (w == 4 && h == 4) {
                    // drawn to a PNG and read back: the rect is red, the oval blue, the back dark
                    File png = new File(System.getProperty("java.io.tmpdir"), "zoom-widget-4x4.png");
                    // Written to the temporary directory and decoded again, so the colours are
                    // checked after a real PNG round trip.
                    try (FileOutputStream out = new FileOutputStream(png)) {
                        picture(v).compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    Bitmap p = BitmapFactory.decodeFile(png.getPath());
                    // Centres are offset by the template margin, because element coordinates start
                    // inside it.
                    assertEquals(0xFFFF0000, p.getPixel(centreX(t, 0), centreY(t, 0)));
                    assertEquals(0xFF0000FF, p.getPixel(centreX(t, 3), centreY(t, 3)));
                    // Four pixels above the oval's stored top, at the view's horizontal centre,
                    // where only the template's back colour should show.
                    assertEquals(0xFF202020, p.getPixel(v.getWidth() / 2, t.getMarginWidth() + t.getElementAt(3).getY(false) - 4));
                }
            }
        // Sixteen placements give one warning: it is shown only the first time.
        assertEquals(1, warnings);

        // or a new template, given a text in the editor
        int id = addWidget(MyAppWidgetProviderTwoByOne.class);
        Activity conf = configure(id);
        // The default template name selects a new, empty template in the chooser.
        Edit edit = choose(conf, app.getString(R.string.default_template_name));
        // the 2x1 canvas fills the editor's width
        assertEquals(edit.containerLayout.getWidth(), edit.findViewById(R.id.widget_root_layout).getWidth());
        // A long press inside the element area offers the element types; picking Text opens its
        // element editor.
        EditTest.longPress(edit.findViewById(R.id.element_container_layout), 20, 20);
        EditTest.pick(ZoomElement.getTypeName(app.getResources(), ElementType.TEXT));
        EditElement text = screens.follow(edit, EditElement.class);
        ((TextView) text.findViewById(R.id.text)).setText("Sunny");
        screens.done(edit, text);
        // Done on the element editor and then on the template editor returns the new template to
        // configure.
        screens.done(conf, edit);
        idle();
        runServices();
        Template t = WidgetStore.loadLayout(app, id);
        // Stored at the provider's 2x1 size, holding only the new element.
        assertEquals("2x1 1", t.getCellsWide() + "x" + t.getCellsHigh() + " " + t.getElementCount());
        assertEquals("Sunny", ((TextView) drawn(id, 2, 1).findViewById(R.id.tag_0)).getText().toString());
    }

    static int centreX(Template t, int i) {
        // Pixel x of an element's centre in the bitmap: margin plus its portrait x plus half its
        // width; centreY does the same vertically.
        return t.getMarginWidth() + t.getElementAt(i).getX(false) + t.getElementAt(i).getWidth(false) / 2;
    }

    static int centreY(Template t, int i) {
        return t.getMarginWidth() + t.getElementAt(i).getY(false) + t.getElementAt(i).getHeight(false) / 2;
    }

    @Test
    public void eightByEightWidgetIsPlacedThroughItsConfigureActivity() throws Exception {
        // A size beyond the 4x4 loop must also be stored and drawn at its own cell count.
        int id = place(8, 8, "Panel");
        Template t = WidgetStore.loadLayout(app, id);
        assertEquals("8x8", t.getCellsWide() + "x" + t.getCellsHigh());
        assertEquals("Hello", ((TextView) drawn(id, 8, 8).findViewById(R.id.tag_1)).getText().toString());
    }

    @Test
    public void cancellingTheChooserStoresNoWidget() throws Exception {
        int id = addWidget(MyAppWidgetProviderTwoByOne.class);
        Activity conf = configure(id);
        // Cancelling the chooser must finish configure with RESULT_CANCELED and store nothing for
        // the id.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(conf.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(conf).getResultCode());
        assertNull(WidgetStore.loadLayout(app, id));
    }

    @Test
    public void tapOnEachElementRunsItsAction() throws Exception {
        int id = place(2, 2, "Panel");
        View v = drawn(id, 2, 2);
        WifiManager wifi = (WifiManager) app.getSystemService(app.WIFI_SERVICE);
        // Both radios start off, so the effect of each tap can be seen.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);

        v.findViewById(R.id.background_0).performClick();
        idle();
        // The rect's SettingAction for wifi opens the wifi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        v.findViewById(R.id.tag_1).performClick();
        idle();
        Intent click = last();
        assertEquals("net.ixletro.android.zoom.ACTION_CLICK", click.getAction());
        // The click broadcast names the widget by its stored template name and the element by its
        // name.
        assertEquals("widget://Panel.w/Label", click.getDataString());
        v.findViewById(R.id.background_2).performClick();
        idle();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"), shadowOf(app).getNextStartedActivity().getComponent());
        // The toggle button is tapped twice: wifi goes on, then off again.
        v.findViewById(R.id.color_4).performClick();
        idle();
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
        v.findViewById(R.id.color_4).performClick();
        idle();
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        v.findViewById(R.id.color_5).performClick();
        idle();
        assertEquals(BluetoothAdapter.STATE_ON, BluetoothAdapter.getDefaultAdapter().getState());
        v.findViewById(R.id.color_6).performClick();
        idle();
        Intent task = last();
        assertEquals(TaskerIntent.ACTION_TASK, task.getAction());
        // The task button broadcasts the task named in its action.
        assertEquals("Backup", task.getStringExtra(TaskerIntent.EXTRA_TASK_NAME));
        v.findViewById(R.id.color_7).performClick();
        idle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());

        // the oval opens the editor for this widget; what it returns is stored and drawn
        v.findViewById(R.id.background_3).performClick();
        idle();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(IntentHandler.class.getName(), edit.getComponent().getClassName());
        IntentHandler handler = screens.launch(IntentHandler.class, edit);
        idle();
        Edit editor = screens.follow(handler, Edit.class);
        assertEquals(2, editor.getIntent().getIntExtra("mode", 0));
        Template t = editor.layout;
        assertEquals(id, t.getId());
        // the editor saves the widget's layout with a new background colour
        EditProperties props = screens.properties(editor);
        ((TextView) props.findViewById(R.id.back_colour)).setText("#FF00FF00");
        screens.done(editor, props);
        screens.done(handler, editor);
        idle();
        assertTrue(handler.isFinishing());
        // The new colour is stored before UpdateService runs; the redraw after it must show it.
        assertEquals(0xFF00FF00, WidgetStore.loadLayout(app, id).getBackColourValue());
        runServices();
        // Sampled 2 pixels inside the margin at the label's centre x, above every element's top,
        // where only the back colour shows.
        assertEquals(0xFF00FF00, picture(drawn(id, 2, 2)).getPixel(centreX(t, 1), t.getMarginWidth() + 2));

        // a tap of a widget that is gone, or with a widget id that is not a number: nothing stays open
        for (String data : new String[] {"widget://99", "widget://Panel.w"}) {
            // Reuses the intent from the oval tap, changing only its data.
            handler = screens.launch(IntentHandler.class, new Intent(edit).setData(Uri.parse(data)));
            assertTrue(data, handler.isFinishing());
        }
    }

    Intent last() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast sent from the application.
        return sent.get(sent.size() - 1);
    }
}
