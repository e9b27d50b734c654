/*
 * Robolectric tests that drive the widget app from outside. Each test builds a layout from XML
 * snippets and places it on a shadow home screen. It then fires broadcasts, alarms, file events or
 * HTTP traffic, and checks both the stored layout and the RemoteViews the home screen shows.
 * Robolectric does not run started services, so runServices runs each queued one until it stops
 * itself and returns how many ran. A count of 0 after an event shows nothing was redrawn. tearDown
 * deletes every stored widget because the app keeps static state between tests.
 */
package net.ixletro.android.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Background work: the system's broadcasts and alarms, an outside app's change broadcast, remote
 * images from a loopback HTTP server, watched files, the resize broadcast and widget deletion.
 * A widget is placed as the configure activity does it; the redrawn RemoteViews are read from
 * the home screen (ShadowAppWidgetManager).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /**
     * app, home and alarms are fetched again in setUp for every test.
     */
    Application app;
    ShadowAppWidgetManager home;
    ShadowAlarmManager alarms;
    /**
     * Set only by serve; tearDown stops it when it is present.
     */
    HttpServer server;
    /**
     * Captured when the test object is built, so tearDown can restore the default zone that the
     * tests change.
     */
    final TimeZone zone = TimeZone.getDefault();

    /**
     * A Template with the given name and cell size, a black back, a white border, and zero border
     * and margin width. For example, template("A", 2, 2, "") is an empty 2 by 2 layout named A.
     */
    static String template(String name, int w, int h, String elements) {
        return "<class name=\"Template\" index=\"\"><name>" + name + "</name><cellsWide>" + w + "</cellsWide>"
            + "<cellsHigh>" + h + "</cellsHigh><backColour>#FF000000</backColour><borderColour>#FFFFFFFF</borderColour>"
            + "<borderWidth>0</borderWidth><marginWidth>0</marginWidth>" + elements + "</class>";
    }

    /**
     * Element i sits 4 units from the left at y = 4 + 24i and is 100 by 20 in both orientations,
     * so element 2 is at y 52 and neighbours never overlap.
     */
    static String el(int i, String type, String name, String states) {
        int y = 4 + 24 * i;
        return "<class name=\"Element\" index=\"elements" + i + "\"><elementType>" + type + "</elementType>"
            + "<name>" + name + "</name><visible>true</visible><xPort>4</xPort><yPort>" + y + "</yPort>"
            + "<widthPort>100</widthPort><heightPort>20</heightPort><xLand>4</xLand><yLand>" + y + "</yLand>"
            + "<widthLand>100</widthLand><heightLand>20</heightLand>" + states + "</class>";
    }

    /**
     * State s of a text element in white, size 12 and unscaled. An empty more gives an empty state
     * name; otherwise more replaces that field entirely.
     */
    static String text(int s, String text, String more) {
        return "<class name=\"TextElement\" index=\"state" + s + "\"><text>" + text + "</text>"
            + "<textColour>#FFFFFFFF</textColour><textSize>12</textSize><textScaleWidth>1.0</textScaleWidth>"
            + (more.isEmpty() ? "<stateName></stateName>" : more) + "</class>";
    }

    /** An auto-switcher: "<name> no" by default, "<name> yes" while the condition holds. */
    static String auto(int i, String name, String entity, String op, String value) {
        // Three text states: 0 and 1 both read "<name> no" and carry no condition, while state 2
        // reads "<name> yes" and holds the one Condition. activeState starts at 1.
        return el(i, "AutoSwitcher", name, "<activeState>1</activeState>" + text(0, name + " no", "")
            + text(1, name + " no", "") + text(2, name + " yes", "<class name=\"Condition\" index=\"condition0\">"
            + "<entity>" + entity + "</entity><operator>" + op + "</operator><value>" + value + "</value></class>"));
    }

    /**
     * External storage is reported mounted for each test; the remote image test unmounts it to
     * check the failure path.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf((AlarmManager) app.getSystemService(app.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (server != null)
            server.stop(0);
        // the app's statics (download queue, watchers) outlive a test: the widgets go as the system removes them
        for (int id : WidgetStore.idsWithFlags(app, 0))
            ScaleWidgetProvider.deleteWidgets(app, new int[] {id});
    }

    /**
     * In Robolectric, broadcasts sent with sendBroadcast and posted callbacks wait on the main
     * looper until it is idled here.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen creates the widget; the configure activity's finishWithLayout stores it. */
    int place(Class<? extends AppWidgetProvider> provider, String xml) throws Exception {
        return place(provider, new Template(new PackedObject(xml)));
    }

    /**
     * The shadow creates the widget id, and the provider info is attached so the app can find the
     * widget's provider. The template is stored under that id, and the started services run, so
     * the first draw is done before the id is returned.
     */
    int place(Class<? extends AppWidgetProvider> provider, Template t) throws Exception {
        int id = home.createWidget(provider, R.layout.appwidget_one);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        home.putWidgetInfo(id, info);
        t.setId(id);
        WidgetStore.handleAndStore(app, t);
        runServices();
        return id;
    }

    /** Runs the services the app started, as Android would, until each stops itself. */
    int runServices() throws Exception {
        // Services are taken in start order, and each one is created and sent a single start
        // command. The loop polls up to 500 times, 20 ms apart, idling the looper so callbacks
        // run. After about 10 seconds without a stop the assertion fails.
        int n = 0;
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; n++) {
            ServiceController<? extends Service> sc = Robolectric.buildService(
                Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().startCommand(0, 1);
            for (int w = 0; w < 500 && !shadowOf(sc.get()).isStoppedBySelf(); w++) {
                Thread.sleep(20);
                idle();
            }
            assertTrue(s.toString(), shadowOf(sc.get()).isStoppedBySelf());
            sc.destroy();
        }
        // A last idle runs anything posted while the final service ran.
        idle();
        return n;
    }

    /**
     * Robolectric registers manifest receivers by their actions only, so a broadcast with data
     * reaches none: it is delivered as Android does, to the receivers whose manifest filter matches.
     */
    void deliver(Intent i) throws Exception {
        // Exactly one receiver must match. Its class is instantiated directly and called on the
        // test thread, and the looper is then idled.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(i, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, i);
        idle();
    }

    /**
     * Text of a view in the RemoteViews the home screen last applied for the widget.
     */
    String shown(int id, int viewId) {
        return ((TextView) home.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    /**
     * Reads element i's base state text from the saved layout rather than the screen, so it shows
     * a stored change before any redraw, as the wifi check does.
     */
    String stored(int id, int i) {
        return ((TextElementBase) WidgetStore.loadLayout(app, id).getElementAt(i).getBaseState()).getDisplayText(app, false).toString();
    }

    /**
     * An image element with one state that loads uri at full alpha and refreshes every 60 seconds;
     * the last remote test swaps the 60 for -1.
     */
    static String image(int i, String name, String uri) {
        return el(i, "Image", name, "<class name=\"ImageElement\" index=\"state0\"><stateName></stateName>"
            + "<uri>" + uri + "</uri><alpha>255</alpha><updateFreq>60</updateFreq></class>");
    }

    static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** The running watcher of a widget, as the system holds it. */
    static FileWatcher watcher(int id) {
        for (Object o : (List<?>) ReflectionHelpers.getStaticField(FileWatcher.class, "observers"))
            if (o.toString().startsWith(id + " / "))
                return (FileWatcher) o;
        return null;
    }

    /** Serves a red PNG at /pic.png, 404 elsewhere; logs the requests. */
    String serve(List<String> asked) throws Exception {
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            asked.add(x.getRequestURI().getPath());
            int code = x.getRequestURI().getPath().equals("/pic.png") ? 200 : 404;
            x.sendResponseHeaders(code, code == 200 ? png.size() : -1);
            if (code == 200)
                x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Changes the setting, sends the change broadcast that the app reacts to, and idles so its
     * receiver runs.
     */
    void backgroundData(boolean on) {
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(on);
        app.sendBroadcast(new Intent("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED"));
        idle();
    }

    /**
     * Picks a GMT offset that makes the local hour equal hour right now. For example, at 10 UTC,
     * hour 3 gives "GMT-07:00" and hour 15 gives "GMT+05:00".
     */
    static TimeZone zoneAtHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utc));
    }

    /**
     * Sticky, so a later read of the battery broadcast finds this level. The scale is 100, so
     * level is the percentage.
     */
    void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries the action, or null.
     */
    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                return a;
        return null;
    }

    @Test
    public void systemBroadcastsAndAlarmsRecheckConditionsAndRedraw() throws Exception {
        // Starts at 3 in the morning, so the hours24 greater-than-11 condition is false.
        TimeZone.setDefault(zoneAtHour(3));
        WifiManager wifi = (WifiManager) app.getSystemService(app.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        battery(50);
        // Every condition starts false: wifi off, bluetooth off, the hour 3, and the battery at
        // 50, which is not below 20.
        int id = place(MyAppWidgetProviderTwoByTwo.class, template("Conditions", 2, 2,
            auto(0, "Wifi", "wifi", "is", "on") + auto(1, "BT", "bt", "is", "on")
            + auto(2, "Noon", "hours24", "greaterThan", "11") + auto(3, "Low", "batteryPercent", "lessThan", "20")));
        int[] views = {R.id.tag_0, R.id.tag_1, R.id.tag_2, R.id.tag_3};
        for (int i = 0; i < 4; i++)
            assertTrue(shown(id, views[i]), shown(id, views[i]).endsWith(" no"));

        // an hourly tick that carries the battery refresh, and the battery alarm: 10 minutes at 50%
        ShadowAlarmManager.ScheduledAlarm tick = alarm("net.ixletro.android.zoom.ACTION_TIME_TICK");
        assertEquals(3600000, tick.interval);
        assertEquals(0, tick.triggerAtTime % 3600000);
        assertEquals(2 | 32, shadowOf(tick.operation).getSavedIntent().getIntExtra("tp", 0));
        ShadowAlarmManager.ScheduledAlarm misc = alarm("net.ixletro.android.zoom.ACTION_ALARUM");
        // 600000 ms is the 10 minutes, with 5 seconds of slack for the test's own run time.
        assertEquals(System.currentTimeMillis() + 600000, misc.triggerAtTime, 5000);

        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
        // The receiver has already saved the new state before any service runs; runServices then
        // redraws it.
        assertEquals("Wifi yes", stored(id, 0));
        runServices();
        assertEquals("Wifi yes", shown(id, R.id.tag_0));

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        runServices();
        assertEquals("BT yes", shown(id, R.id.tag_1));

        // the time zone moves the clock to the afternoon
        TimeZone.setDefault(zoneAtHour(15));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        runServices();
        assertEquals("Noon yes", shown(id, R.id.tag_2));
        // and the hourly tick brings it back in the morning
        TimeZone.setDefault(zoneAtHour(9));
        // The tick is fired by sending its PendingIntent directly, with the zone now at 9 in the
        // morning.
        tick.operation.send();
        idle();
        runServices();
        assertEquals("Noon no", shown(id, R.id.tag_2));

        // the battery runs low: the battery alarm re-checks it and comes again in 2 minutes
        battery(8);
        misc.operation.send();
        idle();
        // Exactly one service runs for the low battery, and the stored wifi state is unchanged.
        assertEquals(1, runServices());
        assertEquals("Low yes", shown(id, R.id.tag_3));
        assertEquals("Wifi yes", stored(id, 0));
        misc = alarm("net.ixletro.android.zoom.ACTION_ALARUM");
        // 120000 ms is the 2 minutes at low battery.
        assertEquals(System.currentTimeMillis() + 120000, misc.triggerAtTime, 5000);
        // nothing changed: nothing is stored or redrawn
        misc.operation.send();
        idle();
        assertEquals(0, runServices());
    }

    @Test
    public void outsideAppChangesAnElementByTheNamesItIsTold() throws Exception {
        // the example "Web scroller": its buttons scroll the text by changing its start line
        Template web = new Template(app, 4);
        StringBuilder lines = new StringBuilder();
        for (int n = 1; n <= 12; n++)
            lines.append("line ").append(n).append('\n');
        // Twelve lines are written straight into the URL's cache file, so the first draw needs no
        // download.
        write(UpdateSchedule.cacheFile(Uri.parse("http://example.com/scroller.txt")), lines.toString());
        int id = place(MyAppWidgetProviderTwoByTwo.class, web);
        assertTrue(shown(id, R.id.tag_0), shown(id, R.id.tag_0).startsWith("line 1\n"));

        // a tap on Down sends its attribute change
        home.getViewFor(id).findViewById(R.id.color_2).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        deliver(sent.get(sent.size() - 1));
        assertEquals(4, ((TextElement) WidgetStore.loadLayout(app, id).getElementAt(0).getBaseState()).getStartLine());
        assertEquals(1, runServices());
        assertTrue(shown(id, R.id.tag_0), shown(id, R.id.tag_0).startsWith("line 4\n"));

        // an outside app reads the names, then hides the text
        Bundle names = app.registerReceiver(null, new IntentFilter("net.ixletro.android.zoom.ACTION_QUERY_NAMES")).getExtras();
        assertEquals(web.getSizeLabel(app.getResources()), names.getString("Web scroller"));
        assertTrue(names.getBoolean("Web scroller/WebText"));
        assertTrue(names.getBoolean("Web scroller/ScrollDown"));
        // The URI path names the layout, element, attribute and value; the value is also put in an
        // extra named after the attribute.
        deliver(new Intent("net.ixletro.android.zoom.ACTION_MAKE_CHANGES",
            Uri.parse("widget://Web scroller/WebText/visibleToggle/off")).putExtra("visibleToggle", "off"));
        assertFalse(WidgetStore.loadLayout(app, id).getElementAt(0).isVisible());
        assertEquals(1, runServices());
        assertEquals(View.GONE, home.getViewFor(id).findViewById(R.id.tag_0).getVisibility());
        // an unknown element changes nothing
        deliver(new Intent("net.ixletro.android.zoom.ACTION_MAKE_CHANGES",
            Uri.parse("widget://Web scroller/Nothing/visibleToggle/on")).putExtra("visibleToggle", "on"));
        assertEquals(0, runServices());
    }

    @Test
    public void remoteImagesAreFetchedIntoTheCacheAndRedrawn() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        String base = serve(asked);
        // Opening and then closing a socket gives a port with nothing listening, so fetches from
        // the "off" URL fail to connect.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String off = "http://127.0.0.1:" + free.getLocalPort() + "/pic.png";
        free.close();
        int id = place(MyAppWidgetProviderTwoByTwo.class, template("Remote", 2, 2,
            image(0, "Pic", base + "/pic.png") + image(1, "Gone", base + "/gone.png") + image(2, "Off", off)));
        // nothing is fetched while background data is off
        assertTrue(asked.isEmpty());
        // the draw above tried the missing downloads: Robolectric's BitmapFactory.decodeFile leaves
        // an empty file there, a device none
        for (String u : new String[] {base + "/pic.png", base + "/gone.png", off})
            assertTrue(UpdateSchedule.cacheFile(Uri.parse(u)).delete());

        backgroundData(true);
        runServices();
        // Only the served host gets requests, for /pic.png and /gone.png, so two are logged.
        assertEquals(2, asked.size());
        assertTrue(asked.toString(), asked.contains("/pic.png"));
        File pic = UpdateSchedule.cacheFile(Uri.parse(base + "/pic.png"));
        // The cache file's modified time is the fetch time within 5 seconds; the next alarm below
        // is checked against it.
        assertEquals(System.currentTimeMillis(), pic.lastModified(), 5000);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) home.getViewFor(id).findViewById(R.id.background_0)).getDrawable()).getBitmap();
        // The centre pixel of the drawn image is the red that was served.
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        // the error paths leave a text in the cache, dated 0 so that the next try is unconditional
        File gone = UpdateSchedule.cacheFile(Uri.parse(base + "/gone.png"));
        assertEquals(base + "/gone.png: error: bad response code: 404", read(gone));
        assertEquals(0, gone.lastModified());
        assertEquals(off + ": error: socket error", read(UpdateSchedule.cacheFile(Uri.parse(off))));

        // the next check is the picture's, a minute on: the alarm starts the service, which waits
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // 60000 ms after the fetch matches the 60-second updateFreq.
        assertEquals(pic.lastModified() + 60000, next.triggerAtTime, 5000);
        next.operation.send();
        // The alarm starts DownloadService, which makes no request, and the next alarm stays at
        // the same time.
        assertEquals(DownloadService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        runServices();
        assertEquals(2, asked.size());
        assertEquals(next.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);

        // a drawn copy cut short (by a failed write) is made again at the next redraw
        for (File f : BitmapHelper.getCacheDir().listFiles())
            if (f.getName().startsWith(Utils.stringHash(base + "/pic.png") + "."))
                write(f, "cut");
        // An explicit update for this id reaches the provider's onUpdate, which queues the redraw.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, MyAppWidgetProviderTwoByTwo.class))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        idle();
        runServices();
        drawn = ((BitmapDrawable) ((ImageView) home.getViewFor(id).findViewById(R.id.background_0)).getDrawable()).getBitmap();
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));

        // with the card out, a picture fetched once and never again is due at once, and fails
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        place(MyAppWidgetProviderOneByOne.class, template("Once", 1, 1, image(0, "Once", base + "/once.png").replace(">60<", ">-1<")));
        // No request reached the server, so the log still holds 2.
        assertEquals(2, asked.size());
    }

    @Test
    public void aWatchedFileChangeRedrawsItsWidget() throws Exception {
        File note = new File(app.getFilesDir(), "note.txt");
        write(note, "first");
        // Type file makes the path the text's source, and a watcher is registered for it, which
        // watcher(id) finds.
        int id = place(MyAppWidgetProviderOneByOne.class, template("Note", 1, 1,
            el(0, "Text", "Note", text(0, note.getPath(), "<stateName></stateName><type>file</type>"))));
        assertEquals("first", shown(id, R.id.tag_0).trim());

        // Robolectric's FileObserver reports only MODIFY, CREATE and DELETE: the system's
        // CLOSE_WRITE is handed to the running watcher as the system would
        write(note, "second");
        watcher(id).onEvent(FileObserver.CLOSE_WRITE, null);
        idle();
        // One service run redraws the widget with the new contents.
        assertEquals(1, runServices());
        assertEquals("second", shown(id, R.id.tag_0).trim());
        // deleted: the watcher goes and the widget tells so
        note.delete();
        watcher(id).onEvent(FileObserver.DELETE_SELF, null);
        idle();
        assertEquals(1, runServices());
        // After DELETE_SELF the widget has no watcher left in the list.
        assertNull(watcher(id));
        assertEquals(app.getString(R.string.f_file_doesnt_exist, note.getPath()), shown(id, R.id.tag_0));

        // an HTML text whose file is there but cannot be read (a folder) shows nothing
        int folder = place(MyAppWidgetProviderOneByOne.class, template("Folder", 1, 1, el(0, "Text", "Folder",
            text(0, app.getFilesDir().getPath(), "<stateName></stateName><type>file</type><format>html</format>"))));
        assertEquals("", shown(folder, R.id.tag_0));
    }

    @Test
    public void resizeBroadcastResizesAndRedraws() throws Exception {
        int id = place(MyAppWidgetProviderTwoByTwo.class, template("Grow", 2, 2, el(0, "Text", "T", text(0, "hi", ""))));
        Intent resize = new Intent("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE")
            .setComponent(new ComponentName(app, MyAppWidgetProviderTwoByTwo.class)).putExtra("appWidgetId", id);
        // a missing span is ignored
        app.sendBroadcast(new Intent(resize).putExtra("spanX", 3));
        idle();
        // No service ran, so nothing was redrawn, and the stored width is still 2.
        assertEquals(0, runServices());
        assertEquals(2, WidgetStore.loadLayout(app, id).getCellsWide());

        app.sendBroadcast(new Intent(resize).putExtra("spanX", 3).putExtra("spanY", 1));
        idle();
        Template t = WidgetStore.loadLayout(app, id);
        // The stored layout is now 3 cells wide and 1 high.
        assertEquals(3 + "x" + 1, t.getCellsWide() + "x" + t.getCellsHigh());
        // (Robolectric hands the broadcast to every provider with the action, so each redraws)
        runServices();
        Bitmap back = ((BitmapDrawable) ((ImageView) home.getViewFor(id).findViewById(R.id.widget_back_image)).getDrawable()).getBitmap();
        // The back image's size comes from the cell width for 3 and the cell height for 1, which
        // shows the redraw used the new span.
        assertEquals(CellInfo.getCellWidthForLayout(app, 3) + "x" + CellInfo.getCellHeightForLayout(app, 1),
            back.getWidth() + "x" + back.getHeight());
    }

    @Test
    public void deletingAWidgetRemovesWhatItHeld() throws Exception {
        List<String> asked = Collections.synchronizedList(new ArrayList<String>());
        String base = serve(asked);
        File note = new File(app.getFilesDir(), "held.txt");
        write(note, "held");
        // Set on the shadow without the change broadcast, before placing, so the first draw
        // fetches.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        int id = place(MyAppWidgetProviderTwoByTwo.class, template("Held", 2, 2,
            el(0, "Text", "Note", text(0, note.getPath(), "<stateName></stateName><type>file</type>"))
            + image(1, "Pic", base + "/pic.png") + auto(2, "Bat", "batteryPercent", "lessThan", "20")));
        // Placing fetched /pic.png once, started a watcher for held.txt and scheduled the download
        // and battery alarms.
        assertEquals(1, asked.size());
        assertNotNull(watcher(id));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // the home screen removes the widget
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            .setComponent(new ComponentName(app, MyAppWidgetProviderTwoByTwo.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        assertNull(WidgetStore.loadLayout(app, id));
        // No stored layout named Held is left for any id.
        assertTrue(WidgetStore.loadByLayout(app, "Held").isEmpty());
        assertNull(watcher(id));
        // the battery alarm is gone; the download alarm finds nothing left to fetch
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.peekNextScheduledAlarm().operation.send();
        runServices();
        // The remaining alarm's service run makes no request, so the log stays at 1 and no alarm
        // is scheduled again.
        assertEquals(1, asked.size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
