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

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void probe() {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.io.File sd = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        Template t = new Template(app.getResources());
        t.setName("Probe");
        t.setCells(2, 2);
        Edit edit = start(t);
        EditElement ee = add(edit, ElementType.DOODLE);
        DoodleView dv = ee.findViewById(R.id.doodle);
        View undo = ee.findViewById(R.id.button_doodle_undo);
        System.out.println("dv " + dv.getWidth() + "x" + dv.getHeight() + " undo " + undo.isEnabled() + " scroller " + ee.findViewById(R.id.scroller).isEnabled());
        stroke(dv, 10, 10, 200, 10);
        System.out.println("after stroke undo " + undo.isEnabled());
        undo.performClick();
        System.out.println("after undo " + undo.isEnabled());
        ee.findViewById(R.id.colour2).performClick();
        System.out.println("paint " + Integer.toHexString(dv.getPaint().getColor()));
        ee.findViewById(R.id.button_doodle_brush).performClick(); idle();
        pick(s(ee, R.string.ml_brush_solid_square));
        ee.findViewById(R.id.button_doodle_effect).performClick(); idle();
        pick(s(ee, R.string.ml_effect_3d));
        System.out.println("cap " + dv.getPaint().getStrokeCap() + " mask " + dv.getPaint().getMaskFilter());
        ee.findViewById(R.id.button_doodle_effect).performClick(); idle();
        pick(s(ee, R.string.ml_effect_none));
        ee.findViewById(R.id.button_brush_width).performClick(); idle();
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.SeekBar sb = d.findViewById(R.id.seeker);
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 18, true);
        System.out.println("width " + dv.getPaint().getStrokeWidth() + " btn " + ((android.widget.Button) ee.findViewById(R.id.button_brush_width)).getText());
        stroke(dv, 10, 100, 200, 100);
        ee.findViewById(R.id.colour0).performClick();
        System.out.println("eraser brush enabled " + ee.findViewById(R.id.button_doodle_brush).isEnabled() + " w " + dv.getPaint().getStrokeWidth());
        stroke(dv, 100, 60, 100, 140);
        ee.findViewById(R.id.colour1).performClick();
        System.out.println("back brush enabled " + ee.findViewById(R.id.button_doodle_brush).isEnabled() + " w " + dv.getPaint().getStrokeWidth() + " col " + Integer.toHexString(dv.getPaint().getColor()));
        ee.findViewById(R.id.colour3).performLongClick(); idle();
        AlertDialog pd = (AlertDialog) ShadowDialog.getLatestDialog();
        View picker = pd.findViewById(R.id.picker);
        touch(picker, MotionEvent.ACTION_DOWN, 190, 100);
        touch(picker, MotionEvent.ACTION_UP, 190, 100);
        touch(picker, MotionEvent.ACTION_DOWN, 100, 100);
        touch(picker, MotionEvent.ACTION_UP, 100, 100);
        idle();
        System.out.println("picked col " + Integer.toHexString(dv.getPaint().getColor()) + " vals " + java.util.Arrays.toString(ee.colourValues));
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        dv.draw(new android.graphics.Canvas(shown));
        System.out.println("px " + Integer.toHexString(shown.getPixel(50, 100)) + " erased " + Integer.toHexString(shown.getPixel(100, 100)) + " undone " + Integer.toHexString(shown.getPixel(50, 10)));
        done(edit, ee);
        System.out.println("doodle " + edit.layout.getElementAt(0).toConfig(0));
        DoodleElement de = (DoodleElement) edit.layout.getElementAt(0).getBaseState();
        System.out.println("file " + de.getBitmapFile() + " " + de.getBitmapFile().exists() + " " + de.getBitmapFile().length() + " toast " + ShadowToast.getTextOfLatestToast());
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options(); o.inJustDecodeBounds = true;
        Object r0 = android.graphics.BitmapFactory.decodeFile(de.getBitmapFile().toString(), o);
        System.out.println("decode " + android.graphics.BitmapFactory.decodeFile(de.getBitmapFile().toString()) + " bounds " + o.outWidth + " " + r0);
        android.graphics.Bitmap saved = de.renderBitmap(240, 240);
        System.out.println("saved " + saved.getWidth() + " px " + Integer.toHexString(saved.getPixel(50, 100)) + " " + Integer.toHexString(saved.getPixel(100, 100)));
        // reopen and clear
        touch(edit.findViewById(R.id.element_container_layout), MotionEvent.ACTION_DOWN, 10, 10);
        touch(edit.findViewById(R.id.element_container_layout), MotionEvent.ACTION_UP, 10, 10);
        idle();
        ee = follow(edit, EditElement.class);
        dv = ee.findViewById(R.id.doodle);
        ee.findViewById(R.id.button_doodle_clear).performClick(); idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle();
        done(edit, ee);
        saved = ((DoodleElement) edit.layout.getElementAt(0).getBaseState()).renderBitmap(240, 240);
        System.out.println("cleared px " + Integer.toHexString(saved.getPixel(50, 100)));
    }
}
