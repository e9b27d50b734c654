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
        T a = Robolectric.buildActivity(cls, new Intent(i)).setup().get();
        idle();
        startedBy.put(a, i);
        return a;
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
        T a = Robolectric.buildActivity(cls, new Intent(i)).setup().get();
        startedBy.put(a, i);
        idle();
        startedBy.put(a, i);
        return a;
    }

    static java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();
    static void back(Activity caller, Activity a) {
        shadowOf(caller).receiveResult(startedBy.get(a), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
    }

    static java.io.File png(java.io.File f) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); } catch (Exception e) { throw new RuntimeException(e); }
        return f;
    }

    static void stroke(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int k = 1; k <= 10; k++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    static String tabs(EditElement ee) {
        String r = "";
        int[] ids = {R.id.tab_layout_one, R.id.tab_layout_two, R.id.tab_layout_three, R.id.tab_layout_four};
        int[] tids = {R.id.tab_text_one, R.id.tab_text_two, R.id.tab_text_three, R.id.tab_text_four};
        for (int k = 0; k < 4; k++) if (ee.findViewById(ids[k]).getVisibility() == View.VISIBLE)
            r += "[" + ((android.widget.TextView) ee.findViewById(tids[k])).getText().toString().replace("\n", " ") + "]";
        ZoomElement z = ee.zoomElement;
        r += " states:";
        for (int k = 1; k <= z.getLastStateIndex(); k++) r += " " + z.getState(k).getType() + "/" + z.getState(k).getConditionDescription(ee.getResources());
        r += " active " + z.getActiveIndex() + " view " + (ee.findViewById(R.id.corners_spinner) != null ? "rect" : ee.findViewById(R.id.centre_checkbox) != null ? "text" : ee.findViewById(R.id.text) != null ? "button" : "other");
        return r;
    }
    static void state(int type, String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.type_spinner)).setSelection(type);
        if (value != null) ((EditText) d.findViewById(R.id.value_edit)).setText(value);
        d.findViewById(R.id.button_done).performClick();
        idle();
    }
    static void tabMenu(EditElement ee, int tab, int item) {
        int[] ids = {R.id.tab_layout_one, R.id.tab_layout_two, R.id.tab_layout_three, R.id.tab_layout_four};
        ee.findViewById(ids[tab]).performLongClick(); idle();
        pick(ee.getString(item));
    }

    static String act(EditElement ee) {
        Element e = ee.zoomElement.getCurrentElement();
        return ((EditText) ee.findViewById(R.id.text_action)).getText().toString().replace("\n", "|") + " :: " + (e.hasActions() ? e.getAction(0).toConfig(0).getBundle().toString() : "none");
    }
    static void action(EditElement ee, int label) {
        ee.findViewById(R.id.button_action).performClick(); idle();
        pick(ee.getString(label));
    }

    @Test
    public void probe() {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Template t = new Template(app.getResources());
        t.setName("Probe");
        t.setCells(2, 2);
        t.addElement(rect(0, 0, 60, 60, "Lamp"));
        Edit edit = start(t);
        EditElement ee = add(edit, ElementType.BUTTON);
        System.out.println("0 " + act(ee));
        action(ee, R.string.ml_action_none); System.out.println("none " + act(ee));
        action(ee, R.string.ml_action_broadcast); System.out.println("bc " + act(ee));
        action(ee, R.string.ml_action_edit); System.out.println("edit " + act(ee));
        action(ee, R.string.ml_action_setting_dialog); pick(ee.getString(R.string.settings_bt)); System.out.println("set " + act(ee));
        try { action(ee, R.string.ml_action_wifi); pick(ee.getString(R.string.ml_action_boolean_toggle)); System.out.println("wifi " + act(ee)); } catch (Throwable e) { System.out.println("wifi FAIL " + e + " " + ShadowToast.getTextOfLatestToast()); }
        try { action(ee, R.string.ml_action_bluetooth); pick(ee.getString(R.string.ml_action_boolean_on)); System.out.println("bt " + act(ee)); } catch (Throwable e) { System.out.println("bt FAIL " + e + " " + ShadowToast.getTextOfLatestToast()); }
        // launch app
        android.content.pm.PackageManager pm = app.getPackageManager();
        android.content.pm.ActivityInfo ai = new android.content.pm.ActivityInfo();
        ai.packageName = "com.example.clock"; ai.name = "com.example.clock.Main"; ai.nonLocalizedLabel = "Clock"; ai.icon = android.R.drawable.sym_def_app_icon;
        ai.applicationInfo = new android.content.pm.ApplicationInfo(); ai.applicationInfo.packageName = ai.packageName;
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo(); ri.activityInfo = ai;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        action(ee, R.string.ml_action_load_app);
        AppSelectDialog asd = (AppSelectDialog) ShadowDialog.getLatestDialog();
        int pos = -1; for (int k = 0; k < asd.apps.size(); k++) if (asd.apps.get(k).packageName.equals("com.example.clock")) pos = k;
        asd.grid.performItemClick(null, pos, pos); idle();
        System.out.println("app " + act(ee));
        // tasker: not installed
        action(ee, R.string.ml_action_task);
        System.out.println("tasker none: " + ((AlertDialog) ShadowDialog.getLatestDialog()).isShowing() + " next " + shadowOf(ee).peekNextStartedActivity());
        android.content.pm.PackageInfo tp = new android.content.pm.PackageInfo(); tp.packageName = "net.ixletro.android.tasker"; tp.versionCode = 200;
        shadowOf(pm).installPackage(tp);
        action(ee, R.string.ml_action_task);
        System.out.println("tasker no perm: next " + shadowOf(ee).peekNextStartedActivity());
        shadowOf(app.getApplication()).grantPermissions("net.ixletro.android.tasker.PERMISSION_RUN_TASKS");
        action(ee, R.string.ml_action_task);
        Intent ti = shadowOf(ee).getNextStartedActivity();
        System.out.println("tasker started " + ti);
        shadowOf(ee).receiveResult(ti, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("Lights Off"))); idle();
        System.out.println("task " + act(ee));
        // shortcut
        action(ee, R.string.ml_action_shortcut);
        Intent si = shadowOf(ee).getNextStartedActivity();
        System.out.println("shortcut started " + si);
        shadowOf(ee).receiveResult(si, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Mum")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:123")))); idle();
        System.out.println("shortcut " + act(ee));
        // attribute
        action(ee, R.string.ml_action_attr);
        EditClickActionAttr ca = follow(ee, EditClickActionAttr.class);
        android.widget.Spinner es = ca.findViewById(R.id.element_spinner);
        for (int k = 0; k < es.getCount(); k++) System.out.println("  el " + es.getItemAtPosition(k));
        android.widget.Spinner as = ca.findViewById(R.id.text_format_spinner);
        for (int k = 0; k < as.getCount(); k++) System.out.println("  attr " + as.getItemAtPosition(k));
        es.setSelection(1); idle();
        as.setSelection(2); idle();
        System.out.println("  attr sel " + as.getSelectedItem() + " numeric vis " + ca.findViewById(R.id.numeric_layout).getVisibility());
        ((android.widget.Spinner) ca.findViewById(R.id.numeric_mode_spinner)).setSelection(1);
        ((EditText) ca.findViewById(R.id.value_text)).setText("x");
        ca.findViewById(R.id.button_done).performClick(); idle();
        System.out.println("  bad: " + ShadowToast.getTextOfLatestToast() + " fin " + ca.isFinishing());
        ((EditText) ca.findViewById(R.id.value_text)).setText("10");
        ca.findViewById(R.id.button_done).performClick(); idle();
        back(ee, ca);
        System.out.println("attr " + act(ee));
        // reopen the attribute editor with the stored action
        action(ee, R.string.ml_action_attr);
        ca = follow(ee, EditClickActionAttr.class);
        es = ca.findViewById(R.id.element_spinner);
        as = ca.findViewById(R.id.text_format_spinner);
        System.out.println("reload: el " + es.getSelectedItem() + " attr " + as.getSelectedItem() + " mode " + ((android.widget.Spinner) ca.findViewById(R.id.numeric_mode_spinner)).getSelectedItemPosition() + " val " + ((EditText) ca.findViewById(R.id.value_text)).getText());
        ca.findViewById(R.id.button_cancel).performClick(); idle();
        back(ee, ca);
        System.out.println("after cancel " + act(ee));
        done(edit, ee);
        System.out.println("saved " + edit.layout.getElementAt(1).toConfig(0));
    }
}
