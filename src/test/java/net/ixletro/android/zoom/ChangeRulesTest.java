/*
 * Checks three sets of rules under Robolectric. The first is which attribute changes
 * Template.applyChange accepts and how it clamps them. The second is how UpdateSchedule spaces
 * checks after successful and failed downloads. The third is which alarms
 * IntentReceiver.updateRegistrations schedules for the conditions a saved widget uses. Templates
 * are built from packed strings made by BackgroundTest's helpers, and each test otherwise stands
 * alone.
 */
package net.ixletro.android.zoom;

import static net.ixletro.android.zoom.BackgroundTest.auto;
import static net.ixletro.android.zoom.BackgroundTest.el;
import static net.ixletro.android.zoom.BackgroundTest.template;
import static net.ixletro.android.zoom.BackgroundTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The rules the background work rests on: what an attribute change may set, how a failing
 * download backs off, and which alarms the widgets' flags ask for.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeRulesTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applyChangeSetsOnlyWhatItsRulesAllow() {
        Template t = new Template(new PackedObject(template("T", 2, 2,
            el(0, "Text", "Words", text(0, "a", "")) + el(1, "Text", "Words", text(0, "b", ""))
            + auto(2, "Sw", "wifi", "is", "on"))));
        // Elements are taken by position: two texts that share the name Words, and the auto
        // switcher named Sw.
        ZoomElement a = t.getElementAt(0), b = t.getElementAt(1), sw = t.getElementAt(2);
        TextElement at = (TextElement) a.getBaseState();

        // The operation "add" is refused here; every accepted change below uses "set".
        assertFalse(t.applyChange("Words", "visibleToggle", "add", "off", false));
        // the template's own attributes take integers and valid colours
        assertTrue(t.applyChange("", "marginWidth", "set", 3, false));
        // The same number passed as a String is refused, so a template's integer attributes need
        // an Integer value.
        assertFalse(t.applyChange("", "borderWidth", "set", "3", false));
        assertTrue(t.applyChange("", "backColour", "set", "#FF00FF00", false));
        assertFalse(t.applyChange("", "borderColour", "set", "green", false));
        // cellsWide is refused even when given as an Integer.
        assertFalse(t.applyChange("", "cellsWide", "set", 1, false));
        // Only the accepted changes show: margin 3 and back colour 0xFF00FF00. The refused border
        // colour keeps 0xFFFFFFFF.
        assertEquals(3 + " " + 0xFF00FF00 + " " + 0xFFFFFFFF, t.getMarginWidth() + " " + t.getBackColourValue() + " " + t.getBorderColourValue());

        // every element of the name changes; unknown names, attributes and values change nothing
        assertFalse(t.applyChange("None", "visibleToggle", "set", "off", false));
        // One call switches off both elements named Words.
        assertTrue(t.applyChange("Words", "visibleToggle", "set", "off", false));
        assertFalse(a.isVisible() || b.isVisible());
        // "toggle" flips each element, so both come back on.
        assertTrue(t.applyChange("Words", "visibleToggle", "set", "toggle", false));
        assertTrue(a.isVisible() && b.isVisible());
        assertFalse(t.applyChange("Words", "visibleToggle", "set", "maybe", false));
        assertFalse(t.applyChange("Words", "colour", "set", "1", false));

        // numbers are absolute or relative ("+n", "-n"), and clamped
        assertTrue(t.applyChange("Words", "width", "set", "+5", false));
        assertEquals(105 + " " + 105, a.getWidth(false) + " " + b.getWidth(true));
        // 100 - 500 would go negative, so it is clamped to 0.
        assertTrue(t.applyChange("Words", "height", "set", "-500", false));
        assertEquals(0, a.getHeight(true));
        assertFalse(t.applyChange("Words", "width", "set", "wide", false));
        // The text size plus 200 is clamped at the upper limit of 160.
        assertTrue(t.applyChange("Words", "textSize", "set", "+200", false));
        assertEquals(160, at.getTextSize());
        assertTrue(t.applyChange("Words", "textSize", "set", "8", false));
        assertEquals(8, at.getTextSize());
        // startLine 1 plus 3 gives 4. Below, 4 - 10 is clamped to 1, the lowest line.
        assertTrue(t.applyChange("Words", "startLine", "set", "+3", false));
        assertEquals(4, at.getStartLine());
        assertTrue(t.applyChange("Words", "startLine", "set", "-10", false));
        assertEquals(1, at.getStartLine());

        // a switcher's state: 1 to the last; a plain element has none
        assertTrue(t.applyChange("Sw", "activeState", "set", 2, false));
        assertEquals("Sw yes", ((TextElement) sw.getBaseState()).getDisplayText(app, false).toString());
        assertFalse(t.applyChange("Sw", "activeState", "set", 0, false));
        assertFalse(t.applyChange("Sw", "activeState", "set", 3, false));
        // The Words elements are plain text with no states, so the change is refused.
        assertFalse(t.applyChange("Words", "activeState", "set", 1, false));
    }

    @Test
    public void failedDownloadsBackOffThenWaitADay() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final long hour = 3600000, min = 60000;
        // A period of 3600 seconds, one hour.
        UpdateSchedule u = new UpdateSchedule(1, Uri.parse("http://127.0.0.1/a.png"), 3600);
        long now = System.currentTimeMillis();
        // Never attempted, the check is due at the time passed in.
        assertEquals(now, u.nextCheckTime(now));
        u.markAttempted();
        u.recordResult(true, 200);
        // After a success the next check is the success time plus the period, so subtracting an
        // hour recovers the success time, within 2 s of now.
        long success = u.nextCheckTime(0) - hour;
        assertEquals(now, success, 2000);
        long[] waits = {5 * min, 15 * min, hour, 2 * hour};
        // Each failure in a row adds the next wait to success plus period: 5 min, 15 min, 1 h,
        // then 2 h.
        for (long wait : waits) {
            u.recordResult(false, 404);
            assertEquals(success + hour + wait, u.nextCheckTime(0));
        }
        // A fifth failure in a row leaves the ladder and waits 24 hours from the current time.
        u.recordResult(false, 404);
        // With that check planned, a time far beyond it comes back unchanged: the result is never
        // before the time passed in.
        assertEquals(System.currentTimeMillis() + 24 * hour, u.nextCheckTime(0), 2000);
        // never in the past
        assertEquals(Long.MAX_VALUE / 2, u.nextCheckTime(Long.MAX_VALUE / 2));

        // a short period caps the first waits at one and two periods
        UpdateSchedule s = new UpdateSchedule(1, Uri.parse("http://127.0.0.1/b.png"), 30);
        s.nextCheckTime(now);
        s.markAttempted();
        s.recordResult(false, -1);
        // 60000 ms is the 30 s period plus the first wait, capped at one period (30 s) instead of
        // 5 min.
        assertEquals(now + 60000, s.nextCheckTime(0));
        s.recordResult(false, -1);
        // 90000 ms is 30 s plus the second wait, capped at two periods (60 s) instead of 15 min.
        assertEquals(now + 90000, s.nextCheckTime(0));

        // "never" stops once a real copy is cached; an error placeholder (dated 0) is retried
        UpdateSchedule never = new UpdateSchedule(1, Uri.parse("http://127.0.0.1/c.png"), -1);
        // The schedule decides where its cache file lives. Writing it relies on external storage
        // being mounted, as set at the top of this test.
        File cached = never.getCacheFile();
        FileUtils.writeFileText("x", cached, false);
        // With period -1 and a cached copy present, -1 means that no check is planned.
        assertEquals(-1, never.nextCheckTime(now));
        // Dating the file 0 marks it as an error placeholder, so a check is due again at once.
        cached.setLastModified(0);
        assertEquals(now, never.nextCheckTime(now));
    }

    @Test
    public void alarmsFollowTheFinestFlaggedTick() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(app.ALARM_SERVICE));
        // conditions -> the tick interval and its flags, and whether the battery alarm runs
        Object[][] cases = {
            {"minutes", "batteryPercent", 60000L, 1 | 32, false},
            {"hours12", "batteryPercent", 3600000L, 2 | 32, true},
            {"monthName", "wifi", 86400000L, 4, false},
            {"batteryPercent", "bt", null, 0, true},
            {"wifi", "bt", null, 0, false},
        };
        // Each case saves one layout under id 5, rebuilds the registrations, reads the alarms and
        // removes the layout, so the alarms seen belong to that case alone.
        for (Object[] c : cases) {
            Template t = new Template(new PackedObject(template("A", 1, 1,
                auto(0, "X", (String) c[0], "is", "1") + auto(1, "Y", (String) c[1], "is", "1"))));
            t.setId(5);
            WidgetStore.saveLayout(app, t);
            IntentReceiver.updateRegistrations(app);
            ShadowAlarmManager.ScheduledAlarm tick = null, misc = null;
            // Tick alarms are recognised by an intent action ending in TIME_TICK. Any other alarm
            // counts as the battery alarm, and only its presence is checked.
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
                if (shadowOf(a.operation).getSavedIntent().getAction().endsWith("TIME_TICK"))
                    tick = a;
                else
                    misc = a;
            String what = c[0] + "+" + c[1];
            // A null interval expects no tick alarm, as with batteryPercent+bt and wifi+bt, where
            // no condition is a time unit.
            if (c[2] == null)
                assertNull(what, tick);
            else {
                assertEquals(what, c[2], tick.interval);
                // The first trigger falls on a multiple of the interval, so ticks land on whole
                // minutes, hours or days counted from the epoch.
                assertEquals(what, 0, tick.triggerAtTime % tick.interval);
                // The "tp" extra holds 1, 2 or 4 for the finest time unit, OR-ed with 32 in the
                // rows that also use batteryPercent.
                assertEquals(what, c[3], shadowOf(tick.operation).getSavedIntent().getIntExtra("tp", 0));
            }
            // In the table the battery alarm runs only where no minute tick does:
            // minutes+batteryPercent has none, while hours12+batteryPercent and batteryPercent+bt
            // have one.
            assertEquals(what, c[4], misc != null);
            WidgetStore.removeLayout(app, 5);
        }
        // With every layout removed, rebuilding the registrations leaves no alarm scheduled.
        IntentReceiver.updateRegistrations(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
