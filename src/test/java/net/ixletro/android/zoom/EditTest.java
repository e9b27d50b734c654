package net.ixletro.android.zoom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditTest {

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Clicks the list item of the latest dialog whose label is text. */
    static void pick(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (String.valueOf(item).equals(text)) {
                lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
                idle();
                return;
            }
        }
        fail("no item " + text);
    }

    static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Hands the result of the started activity back to the caller, as Android does. */
    static <T extends Activity> T follow(Activity caller, Class<T> cls) {
        Intent i = shadowOf(caller).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return a;
    }

    static void back(Activity caller, Activity a) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult() == null ? null : null;
        shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
    }

    static ZoomElement rect(int x, int y, int w, int h, String name) {
        ZoomElement e = new ZoomElement(ElementType.RECT, null);
        e.setName(name);
        for (boolean l : new boolean[] {false, true}) {
            e.setX(l, x); e.setY(l, y); e.setWidth(l, w); e.setHeight(l, h);
        }
        return e;
    }
    static String b(ZoomElement e) { return e.getName() + ":" + e.getBounds(false).toShortString(); }
    static String all(Edit edit) { String r = ""; for (int i = 0; i < edit.layout.getElementCount(); i++) r += b(edit.layout.getElementAt(i)) + " "; return r; }

    static Edit start(Template t) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), Edit.class).putExtra("mode", 0)
            .putExtra("layout", t.toConfig(0).getBundle())
            .putStringArrayListExtra("ln", new ArrayList<String>());
        Edit edit = Robolectric.buildActivity(Edit.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return edit;
    }
    static EditElement add(Edit edit, ElementType et) {
        edit.onKeyDown(82, null);
        idle();
        pick(edit.getString(R.string.ml_new_element));
        pick(ZoomElement.getTypeName(edit.getResources(), et));
        return follow(edit, EditElement.class);
    }
    static void done(Edit edit, EditElement ee) {
        ee.findViewById(R.id.button_done).performClick(); idle();
        shadowOf(edit).receiveResult(ee.getIntent(), shadowOf(ee).getResultCode(), shadowOf(ee).getResultIntent());
        idle();
    }
    static String s(Activity a, int id) { return a.getString(id); }

    static <T extends Activity> T followImplicit(Activity caller, Class<T> cls) {
        Intent i = shadowOf(caller).getNextStartedActivity();
        System.out.println("started " + i);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return a;
    }

    @Test
    public void probe() {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        Template t = new Template(app.getResources());
        t.setName("Probe");
        t.setCells(2, 2);
        Edit edit = start(t);
        // rect
        EditElement ee = add(edit, ElementType.RECT);
        ((EditText) ee.findViewById(R.id.text_colour)).setText("#FF00FF00");
        android.widget.Spinner sh = ee.findViewById(R.id.shading_spinner);
        sh.setSelection(2); idle();
        System.out.println("end colour vis " + ee.findViewById(R.id.end_colour_layout).getVisibility() + " shades " + sh.getAdapter().getCount());
        ee.findViewById(R.id.button_colour_end).performClick(); idle();
        AlertDialog pd = (AlertDialog) ShadowDialog.getLatestDialog();
        View picker = pd.findViewById(R.id.picker);
        android.widget.SeekBar as = pd.findViewById(R.id.alpha_seeker);
        touch(picker, MotionEvent.ACTION_DOWN, 100, 10);
        touch(picker, MotionEvent.ACTION_UP, 100, 10);
        shadowOf(as).getOnSeekBarChangeListener().onProgressChanged(as, 128, true);
        touch(picker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(picker, MotionEvent.ACTION_UP, 100, 100);
        idle();
        System.out.println("end picked " + ((EditText) ee.findViewById(R.id.colour_end)).getText());
        ((android.widget.Spinner) ee.findViewById(R.id.corners_spinner)).setSelection(1);
        for (int k = 0; k < 5; k++) ee.findViewById(R.id.corner_radius_plus).performClick();
        ee.findViewById(R.id.corner_radius_minus).performClick();
        System.out.println("radius text " + ((android.widget.TextView) ee.findViewById(R.id.corner_radius_text)).getText());
        done(edit, ee);
        System.out.println("rect " + edit.layout.getElementAt(0).toConfig(0));
        android.widget.ImageView iv = edit.findViewById(ResourceIdTables.backgroundIds[0]);
        System.out.println("drawn " + iv.getVisibility() + " " + iv.getDrawable());
        // oval with bad end colour
        ee = add(edit, ElementType.OVAL);
        ((android.widget.Spinner) ee.findViewById(R.id.shading_spinner)).setSelection(1); idle();
        ((EditText) ee.findViewById(R.id.colour_end)).setText("#12");
        ee.findViewById(R.id.button_done).performClick(); idle();
        System.out.println("oval bad " + ShadowToast.getTextOfLatestToast() + " fin " + ee.isFinishing());
        ((EditText) ee.findViewById(R.id.colour_end)).setText("#FF0000FF");
        done(edit, ee);
        System.out.println("oval " + edit.layout.getElementAt(1).toConfig(0));
        // image: app icon
        android.content.pm.PackageManager pm = app.getPackageManager();
        android.content.pm.ActivityInfo ai = new android.content.pm.ActivityInfo();
        ai.packageName = "com.example.clock"; ai.name = "com.example.clock.Main"; ai.nonLocalizedLabel = "Clock"; ai.icon = android.R.drawable.sym_def_app_icon;
        ai.applicationInfo = new android.content.pm.ApplicationInfo(); ai.applicationInfo.packageName = ai.packageName;
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo(); ri.activityInfo = ai;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo(); pi.packageName = ai.packageName; pi.applicationInfo = ai.applicationInfo; pi.activities = new android.content.pm.ActivityInfo[]{ai};
        shadowOf(pm).installPackage(pi);
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ee = add(edit, ElementType.IMAGE);
        ee.findViewById(R.id.button_choose).performClick(); idle();
        ImageSelect is = followImplicit(ee, ImageSelect.class);
        pick(s(is, R.string.ml_image_type_app_icon));
        idle();
        AppSelectDialog asd = (AppSelectDialog) ShadowDialog.getLatestDialog();
        System.out.println("apps " + asd.grid.getAdapter().getCount() + " " + asd.apps.get(0).packageName + " " + asd.apps.get(1).packageName);
        asd.grid.performItemClick(null, 0, 0); idle();
        System.out.println("is result " + shadowOf(is).getResultCode() + " " + shadowOf(is).getResultIntent() + " " + ShadowToast.getTextOfLatestToast());
        shadowOf(ee).receiveResult(is.getIntent(), shadowOf(is).getResultCode(), shadowOf(is).getResultIntent()); idle();
        System.out.println("uri " + ((EditText) ee.findViewById(R.id.text_uri)).getText() + " action " + ((EditText) ee.findViewById(R.id.text_action)).getText());
        done(edit, ee);
        System.out.println("image " + edit.layout.getElementAt(2).toConfig(0));
        // icon pack
        ee = add(edit, ElementType.IMAGE);
        ee.findViewById(R.id.button_choose).performClick(); idle();
        is = followImplicit(ee, ImageSelect.class);
        pick(s(is, R.string.ml_image_type_ipack));
        System.out.println("packs " + java.util.Arrays.toString(IpackUtils.getLabels()));
        pick(s(is, R.string.app_name));
        Intent ipi = shadowOf(is).getNextStartedActivity();
        System.out.println("ipack started " + ipi);
        shadowOf(is).receiveResult(ipi, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("android.resource://net.ixletro.android.zoom/icon"))); idle();
        shadowOf(ee).receiveResult(is.getIntent(), shadowOf(is).getResultCode(), shadowOf(is).getResultIntent()); idle();
        System.out.println("uri " + ((EditText) ee.findViewById(R.id.text_uri)).getText());
        done(edit, ee);
        System.out.println("image " + edit.layout.getElementAt(3).toConfig(0));
        // media
        ee = add(edit, ElementType.IMAGE);
        ee.findViewById(R.id.button_choose).performClick(); idle();
        is = followImplicit(ee, ImageSelect.class);
        pick(s(is, R.string.ml_image_type_media));
        ipi = shadowOf(is).getNextStartedActivity();
        System.out.println("media started " + ipi);
        shadowOf(is).receiveResult(ipi, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/5"))); idle();
        shadowOf(ee).receiveResult(is.getIntent(), shadowOf(is).getResultCode(), shadowOf(is).getResultIntent()); idle();
        System.out.println("uri " + ((EditText) ee.findViewById(R.id.text_uri)).getText() + " toast " + ShadowToast.getTextOfLatestToast());
        done(edit, ee);
        System.out.println("image " + edit.layout.getElementAt(4).toConfig(0));
        // remote
        ee = add(edit, ElementType.IMAGE);
        ee.findViewById(R.id.button_choose).performClick(); idle();
        is = followImplicit(ee, ImageSelect.class);
        pick(s(is, R.string.ml_image_type_remote));
        AlertDialog ud = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ud.findViewById(R.id.url_text)).setText("http://example.com/pic.png");
        ((android.widget.Spinner) ud.findViewById(R.id.freq_spinner)).setSelection(3);
        ud.findViewById(R.id.button_done).performClick(); idle();
        System.out.println("is result " + shadowOf(is).getResultCode() + " " + shadowOf(is).getResultIntent());
        shadowOf(ee).receiveResult(is.getIntent(), shadowOf(is).getResultCode(), shadowOf(is).getResultIntent()); idle();
        System.out.println("uri " + ((EditText) ee.findViewById(R.id.text_uri)).getText() + " toast " + ShadowToast.getTextOfLatestToast());
        done(edit, ee);
        System.out.println("image " + edit.layout.getElementAt(5).toConfig(0));
        // none (on existing image 2)
        touch(edit.findViewById(R.id.element_container_layout), MotionEvent.ACTION_DOWN, 10, 10);
        touch(edit.findViewById(R.id.element_container_layout), MotionEvent.ACTION_UP, 10, 10);
        idle();
        System.out.println("sel " + edit.selectedIndex);
        ee = follow(edit, EditElement.class);
        System.out.println("uri before " + ((EditText) ee.findViewById(R.id.text_uri)).getText());
        ee.findViewById(R.id.button_choose).performClick(); idle();
        is = followImplicit(ee, ImageSelect.class);
        pick(s(is, R.string.ml_image_type_none));
        System.out.println("is result " + shadowOf(is).getResultCode() + " " + shadowOf(is).getResultIntent());
        shadowOf(ee).receiveResult(is.getIntent(), shadowOf(is).getResultCode(), shadowOf(is).getResultIntent()); idle();
        System.out.println("uri after " + ((EditText) ee.findViewById(R.id.text_uri)).getText());
    }
}
