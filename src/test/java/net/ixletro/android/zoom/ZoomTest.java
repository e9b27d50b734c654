package net.ixletro.android.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Main screen jobs, run from the launcher activity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

    @Test
    public void firstStartShowsBothTabsLoadsBuiltinCalibrationAndShowsBasics() {
        // a home screen whose launcher has a built-in calibration preset
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher2";
        home.activityInfo.name = "com.android.launcher2.Launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        Zoom zoom = Robolectric.buildActivity(Zoom.class).setup().get();

        TabHost tabs = zoom.findViewById(R.id.tabhost);
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("Templates", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText());
        assertEquals("Widgets", ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).getText());
        assertEquals("120,150,0,22;" + CellInfo.getWidth(zoom, true) + "," + CellInfo.getHeight(zoom, true) + ",0,0",
                CellInfo.toPrefsString(zoom));
        assertFalse(zoom.addButton.isEnabled());

        shadowOf(zoom.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent guide = shadowOf(zoom).getNextStartedActivity();
        assertEquals(HTMLDialog.class.getName(), guide.getComponent().getClassName());
        assertEquals("ug_basics.html", guide.getStringExtra("url"));
        assertTrue(zoom.addButton.isEnabled());
    }
}
