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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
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
 * Background jobs: the system's broadcasts and alarms, an outside app's change broadcast, remote
 * images from a loopback HTTP server, watched files, the resize broadcast and widget deletion.
 * A widget is placed as the configure activity does it; the redrawn RemoteViews are read from
 * the home screen (ShadowAppWidgetManager).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    Application app;
    ShadowAppWidgetManager home;
    ShadowAlarmManager alarms;
    HttpServer server;
    final TimeZone zone = TimeZone.getDefault();

    static String template(String name, int w, int h, String elements) {
        return "<class name=\"Template\" index=\"\"><name>" + name + "</name><cellsWide>" + w + "</cellsWide>"
            + "<cellsHigh>" + h + "</cellsHigh><backColour>#FF000000</backColour><borderColour>#FFFFFFFF</borderColour>"
            + "<borderWidth>0</borderWidth><marginWidth>0</marginWidth>" + elements + "</class>";
    }

    static String el(int i, String type, String name, String states) {
        int y = 4 + 24 * i;
        return "<class name=\"Element\" index=\"elements" + i + "\"><elementType>" + type + "</elementType>"
            + "<name>" + name + "</name><visible>true</visible><xPort>4</xPort><yPort>" + y + "</yPort>"
            + "<widthPort>100</widthPort><heightPort>20</heightPort><xLand>4</xLand><yLand>" + y + "</yLand>"
            + "<widthLand>100</widthLand><heightLand>20</heightLand>" + states + "</class>";
    }

    static String text(int s, String text, String more) {
        return "<class name=\"TextElement\" index=\"state" + s + "\"><text>" + text + "</text>"
            + "<textColour>#FFFFFFFF</textColour><textSize>12</textSize><textScaleWidth>1.0</textScaleWidth>"
            + (more.isEmpty() ? "<stateName></stateName>" : more) + "</class>";
    }

    /** An auto-switcher: "<name> no" by default, "<name> yes" while the condition holds. */
    static String auto(int i, String name, String entity, String op, String value) {
        return el(i, "AutoSwitcher", name, "<activeState>1</activeState>" + text(0, name + " no", "")
            + text(1, name + " no", "") + text(2, name + " yes", "<class name=\"Condition\" index=\"condition0\">"
            + "<entity>" + entity + "</entity><operator>" + op + "</operator><value>" + value + "</value></class>"));
    }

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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen creates the widget; the configure activity's finishWithLayout stores it. */
    int place(Class<? extends AppWidgetProvider> provider, String xml) throws Exception {
        int id = home.createWidget(provider, R.layout.appwidget_one);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        home.putWidgetInfo(id, info);
        Template t = new Template(new PackedObject(xml));
        t.setId(id);
        WidgetStore.handleAndStore(app, t);
        runServices();
        return id;
    }

    /** Runs the services the app started, as Android would, until each stops itself. */
    int runServices() throws Exception {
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
        idle();
        return n;
    }

    String shown(int id, int viewId) {
        return ((TextView) home.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    String stored(int id, int i) {
        return ((TextElementBase) WidgetStore.loadLayout(app, id).getElementAt(i).getBaseState()).getDisplayText(app, false).toString();
    }

    static TimeZone zoneAtHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", hour - utc));
    }

    void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                return a;
        return null;
    }

    @Test
    public void systemBroadcastsAndAlarmsRecheckConditionsAndRedraw() throws Exception {
        TimeZone.setDefault(zoneAtHour(3));
        WifiManager wifi = (WifiManager) app.getSystemService(app.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        battery(50);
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
        assertEquals(System.currentTimeMillis() + 600000, misc.triggerAtTime, 5000);

        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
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
        tick.operation.send();
        idle();
        runServices();
        assertEquals("Noon no", shown(id, R.id.tag_2));

        // the battery runs low: the battery alarm re-checks it and comes again in 2 minutes
        battery(8);
        misc.operation.send();
        idle();
        assertEquals(1, runServices());
        assertEquals("Low yes", shown(id, R.id.tag_3));
        assertEquals("Wifi yes", stored(id, 0));
        misc = alarm("net.ixletro.android.zoom.ACTION_ALARUM");
        assertEquals(System.currentTimeMillis() + 120000, misc.triggerAtTime, 5000);
        // nothing changed: nothing is stored or redrawn
        misc.operation.send();
        idle();
        assertEquals(0, runServices());
    }
}
