package net.ixletro.android.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Editor jobs 13-19, run as a user would: Edit is started the way Zoom starts it (mode 0, the
 * "layout" bundle and the "ln" names), its menus and dialogs are answered, and the activities it
 * starts are built from the started intents with their results handed back, as Android does.
 * A phone-sized portrait screen; the editor draws at 2.5 screen pixels per layout unit there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {
    private Activity app;
    private File sd;
    private final Map<Activity, Intent> startedBy = new HashMap<>();

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(Activity.class).get();
        // a mounted SD card, as on a device
        sd = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppSelectDialog.invalidateCache();
        Edit.clipboardElement = null;
    }

    // ---- running the screens

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    /** Clicks the item labelled text in the latest dialog's list. */
    static void pick(String text) {
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (String.valueOf(a.getItem(i)).equals(text)) {
                lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
                idle();
                return;
            }
        fail("no item " + text);
    }

    static void pick(int id) { pick(str(id)); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void drag(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int k = 1; k <= 10; k++)
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    static void tap(View v, int x, int y) { drag(v, x, y, x, y); }

    /** A finger held still for a second; the menu that opens takes the rest of the gesture. */
    static void longPress(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Builds the activity the caller started, from the started intent. */
    <T extends Activity> T follow(Activity caller, Class<T> cls) {
        Intent i = shadowOf(caller).getNextStartedActivity();
        T a = Robolectric.buildActivity(cls, new Intent(i)).setup().get();
        idle();
        startedBy.put(a, i);
        return a;
    }

    /** Hands the finished activity's result back to its caller. */
    void back(Activity caller, Activity a) {
        shadowOf(caller).receiveResult(startedBy.get(a), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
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

    /** Starts the editor on a 2x2 template as Zoom.invokeApply does. */
    Edit start(ZoomElement... elements) {
        Template t = new Template(app.getResources());
        t.setName("Clock");
        t.setCells(2, 2);
        for (ZoomElement e : elements)
            t.addElement(e);
        ArrayList<String> names = new ArrayList<>();
        names.add("Other");
        Edit edit = Robolectric.buildActivity(Edit.class, new Intent(app, Edit.class).putExtra("mode", 0)
            .putExtra("layout", t.toConfig(0).getBundle()).putStringArrayListExtra("ln", names)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return edit;
    }

    /** New element through the menu key's options: "New element", then the type. */
    EditElement add(Edit edit, ElementType type) {
        edit.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        idle();
        pick(R.string.ml_new_element);
        pick(ZoomElement.getTypeName(app.getResources(), type));
        return follow(edit, EditElement.class);
    }

    void done(Edit edit, EditElement ee) {
        click(ee, R.id.button_done);
        back(edit, ee);
    }

    static Rect bounds(Edit edit, int i) { return edit.layout.getElementAt(i).getBounds(false); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void setText(Object dialogOrActivity, int id, String s) {
        View v = dialogOrActivity instanceof Dialog ? ((Dialog) dialogOrActivity).findViewById(id)
            : ((Activity) dialogOrActivity).findViewById(id);
        ((EditText) v).setText(s);
    }

    static void touchMode(Edit edit, TouchMode mode) {
        click(edit, R.id.button_touch_mode);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(mode.ordinal())).performClick();
        idle();
    }

    /** The colour picker: a touch on the ring at its top (a yellowish green), then on its centre. */
    static void pickColour(int alpha) {
        Dialog d = ShadowDialog.getLatestDialog();
        View ring = d.findViewById(R.id.picker);
        touch(ring, MotionEvent.ACTION_DOWN, 100, 10);
        touch(ring, MotionEvent.ACTION_UP, 100, 10);
        if (alpha >= 0) {
            SeekBar s = d.findViewById(R.id.alpha_seeker);
            shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, alpha, true);
        }
        touch(ring, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ring, MotionEvent.ACTION_UP, 100, 100);
        idle();
    }

    static void seek(SeekBar s, int progress) {
        s.setProgress(progress);
        shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, progress, true);
    }

    void installApp(String pkg, String label) {
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.nonLocalizedLabel = label;
        ai.icon = android.R.drawable.sym_def_app_icon;
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = pkg;
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = ai;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai.applicationInfo;
        pi.activities = new ActivityInfo[] {ai};
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    static void pickApp(String pkg) {
        AppSelectDialog d = (AppSelectDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < d.apps.size(); i++)
            if (d.apps.get(i).packageName.equals(pkg)) {
                d.grid.performItemClick(null, i, i);
                idle();
                return;
            }
        fail("app not listed: " + pkg);
    }

    static Element state(EditElement ee) { return ee.zoomElement.getCurrentElement(); }

    // ---- job 13: the layout editor

    @Test
    public void layoutEditorMovesResizesAlignsCopiesDeletesAndSaves() {
        Edit edit = start(rect(0, 0, 60, 60, "A"), rect(50, 50, 60, 60, "B"));
        View c = edit.findViewById(R.id.element_container_layout);
        assertEquals("Edit template: Clock", edit.getTitle().toString());

        // a drag from A's middle moves it; one from B's corner resizes it; undo takes that back
        drag(c, 75, 75, 100, 80);
        assertEquals(new Rect(10, 2, 70, 62), bounds(edit, 0));
        drag(c, 270, 270, 300, 300);
        assertEquals(new Rect(50, 50, 120, 120), bounds(edit, 1));
        click(edit, R.id.button_undo);
        assertEquals(new Rect(50, 50, 110, 110), bounds(edit, 1));

        // resize mode: the arrows grow the touched element, the alt arrows shrink it
        touchMode(edit, TouchMode.RESIZE);
        tap(c, 200, 200);
        click(edit, R.id.arrow_right);
        click(edit, R.id.arrow_down_alt);
        assertEquals(new Rect(50, 51, 111, 110), bounds(edit, 1));
        assertEquals("50,51 61x59", text(edit, R.id.hint_new_element));
        touchMode(edit, TouchMode.MOVE);
        click(edit, R.id.arrow_left);
        click(edit, R.id.arrow_up);
        assertEquals(new Rect(49, 50, 110, 109), bounds(edit, 1));
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(TouchMode.NORMAL, edit.touchMode);
        assertFalse(edit.isFinishing());

        // the element menu of A: alignment pushes B off A, then matches its position and size
        longPress(c, 100, 80);
        pick(R.string.ml_element_alignment);
        pick(R.string.ml_align_partial_overlaps);
        assertEquals(new Rect(49, 62, 110, 109), bounds(edit, 1));
        longPress(c, 100, 80);
        pick(R.string.ml_element_alignment);
        pick(R.string.ml_align_position);
        longPress(c, 100, 80);
        pick(R.string.ml_element_alignment);
        pick(R.string.ml_align_size);
        assertEquals(new Rect(10, 62, 70, 122), bounds(edit, 1));

        // copy A, paste it by a long press on empty space (kept inside the widget), order, hide
        longPress(c, 100, 80);
        pick(R.string.ml_copy);
        longPress(c, 340, 340);
        pick(R.string.ml_paste_element);
        done(edit, follow(edit, EditElement.class));
        assertEquals("A1", edit.layout.getElementAt(2).getName());
        assertEquals(new Rect(84, 84, 144, 144), bounds(edit, 2));
        longPress(c, 100, 80);
        pick(R.string.ml_change_order);
        seek((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seeker), 2);
        assertEquals("A", edit.layout.getElementAt(2).getName());
        longPress(c, 100, 80);
        pick(R.string.ml_element_visible);
        assertFalse(edit.layout.getElementAt(2).isVisible());
        longPress(c, 100, 80);
        pick(R.string.ml_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, edit.layout.getElementCount());

        // a tap opens B in the element editor
        tap(c, 100, 200);
        EditElement ee = follow(edit, EditElement.class);
        setText(ee, R.id.name, "Face");
        done(edit, ee);
        assertEquals("Face", edit.layout.getElementAt(0).getName());

        // properties: the name of another template is refused, then size, colour, margin, border
        edit.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        idle();
        pick(R.string.ml_properties);
        EditProperties ep = follow(edit, EditProperties.class);
        setText(ep, R.id.name, "Other");
        click(ep, R.id.button_done);
        assertFalse(ep.isFinishing());
        setText(ep, R.id.name, "Big clock");
        ((Spinner) ep.findViewById(R.id.cells_wide_spinner)).setSelection(2);
        setText(ep, R.id.back_colour, "#FF102030");
        seek((SeekBar) ep.findViewById(R.id.margin_width_seeker), 5);
        click(ep, R.id.text_size_border_plus);
        click(ep, R.id.button_done);
        back(edit, ep);
        assertEquals(new Rect(15, 62, 105, 122), bounds(edit, 0));

        EditElement added = add(edit, ElementType.TEXT);
        setText(added, R.id.text, "Noon");
        done(edit, added);

        click(edit, R.id.button_done);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Template saved = new Template(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("layout")));
        assertEquals("Big clock", saved.getName2());
        assertEquals(3, saved.getCellsWide());
        assertEquals("#FF102030", saved.getBackColour());
        assertEquals(5, saved.getMarginWidth());
        assertEquals(2, saved.getBorderWidth());
        assertEquals("Face", saved.getElementAt(0).getName());
        assertEquals("A1", saved.getElementAt(1).getName());
        assertEquals("Noon", ((TextElement) saved.getElementAt(2).getBaseState()).getDisplayText(app, false));

        // cancel returns nothing
        Edit again = start();
        click(again, R.id.button_cancel);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    // ---- job 14: text and buttons

    @Test
    public void textAndButtonElementsTakeTextStyleAndSources() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50);
        app.getApplicationContext().sendStickyBroadcast(battery);
        Edit edit = start();

        EditElement ee = add(edit, ElementType.TEXT);
        EditText text = ee.findViewById(R.id.text);
        text.setText("Battery ");
        text.setSelection(8);
        click(ee, R.id.button_variables);
        pick(R.string.v_battery_percent);
        assertEquals("Battery $BATTERYP$", text.getText().toString());
        setText(ee, R.id.text_colour, "#FFFF0000");
        click(ee, R.id.text_size_plus);
        click(ee, R.id.text_size_plus);
        assertEquals("14", text(ee, R.id.text_size_text));
        seek((SeekBar) ee.findViewById(R.id.text_scale_x_seeker), 80);
        click(ee, R.id.centre_checkbox);
        done(edit, ee);
        TextElement t = (TextElement) edit.layout.getElementAt(0).getBaseState();
        assertEquals("#FFFF0000", t.getColour());
        assertEquals(14, t.getTextSize());
        assertEquals(0.8f, t.getTextScaleWidth(), 0.001);
        assertTrue(t.isCentre());
        TextView shown = edit.findViewById(ResourceIdTables.hintIds[0]);
        assertEquals("Battery 90", shown.getText().toString());
        assertEquals(0xFFFF0000, shown.getCurrentTextColor());

        // a file as source: the path shows in the locked text field, and the widget shows the lines
        Files.write(new File(sd, "notes.html").toPath(), "<b>line one</b><br>line two".getBytes());
        ee = add(edit, ElementType.TEXT);
        click(ee, R.id.button_choose);
        pick(R.string.ml_text_type_file);
        android.widget.GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        for (int i = 0; i < grid.getCount(); i++)
            if (grid.getItemAtPosition(i).toString().endsWith("notes.html"))
                grid.performItemClick(null, i, i);
        idle();
        text = ee.findViewById(R.id.text);
        assertTrue(text.isShown());
        assertEquals(new File(sd, "notes.html").toString(), text.getText().toString());
        assertEquals(TextFormat.HTML.ordinal(), ((Spinner) ee.findViewById(R.id.text_format_spinner)).getSelectedItemPosition());
        text.getText().append("x");
        assertEquals(new File(sd, "notes.html").toString(), text.getText().toString());
        done(edit, ee);
        assertEquals("line one\nline two", ((TextView) edit.findViewById(ResourceIdTables.tagIds[1])).getText().toString());

        // a URL as source, through a tap on the locked text; a wrong scheme is refused
        ee = add(edit, ElementType.TEXT);
        click(ee, R.id.button_choose);
        pick(R.string.ml_text_type_remote);
        AlertDialog url = (AlertDialog) ShadowDialog.getLatestDialog();
        setText(url, R.id.url_text, "ftp://example.com/news.txt");
        url.findViewById(R.id.button_done).performClick();
        idle();
        assertTrue(url.isShowing());
        setText(url, R.id.url_text, "http://example.com/news.txt");
        ((Spinner) url.findViewById(R.id.freq_spinner)).setSelection(1);
        url.findViewById(R.id.button_done).performClick();
        idle();
        assertEquals("http://example.com/news.txt", text(ee, R.id.text));
        click(ee, R.id.text);
        pick(R.string.ml_text_type_remote);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        idle();
        done(edit, ee);
        t = (TextElement) edit.layout.getElementAt(2).getBaseState();
        assertEquals(2, t.getType2());
        assertEquals(60, t.getUpdateFreq());
        assertEquals("http://example.com/news.txt", t.getDisplayText(app, false));

        // a button with a picked text colour
        ee = add(edit, ElementType.BUTTON);
        setText(ee, R.id.text, "Go");
        click(ee, R.id.button_text_colour);
        pickColour(-1);
        done(edit, ee);
        android.widget.Button button = edit.findViewById(ResourceIdTables.colorIds[3]);
        assertEquals("Go", button.getText().toString());
        assertEquals(0xFF40FF00, button.getCurrentTextColor());
    }

    // ---- job 15: shapes and the colour picker

    @Test
    public void shapesTakeColoursShadingCornersAndRadius() {
        Edit edit = start();
        EditElement ee = add(edit, ElementType.RECT);
        setText(ee, R.id.text_colour, "#FF0000FF");
        ((Spinner) ee.findViewById(R.id.shading_spinner)).setSelection(2);
        idle();
        assertTrue(ee.findViewById(R.id.end_colour_layout).isShown());
        click(ee, R.id.button_colour_end);
        pickColour(0x80);
        assertEquals("#8040FF00", text(ee, R.id.colour_end));
        ((Spinner) ee.findViewById(R.id.corners_spinner)).setSelection(1);
        for (int i = 0; i < 5; i++)
            click(ee, R.id.corner_radius_plus);
        click(ee, R.id.corner_radius_minus);
        assertEquals("4", text(ee, R.id.corner_radius_text));
        done(edit, ee);
        RectElement r = (RectElement) edit.layout.getElementAt(0).getBaseState();
        assertEquals("#FF0000FF", r.getStartColour());
        assertEquals("#8040FF00", r.getEndColour());
        assertEquals(2, r.getShade());
        assertEquals(1, r.getCornerIndex());
        assertEquals(4, r.getCornerRadius());
        Bitmap drawn = ((BitmapDrawable) ((ImageView) edit.findViewById(ResourceIdTables.backgroundIds[0])).getDrawable()).getBitmap();
        int top = drawn.getPixel(drawn.getWidth() / 2, 1), bottom = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() - 2);
        assertTrue(Color.blue(top) > 240 && Color.green(top) < 16);
        assertTrue(Color.green(bottom) > 200 && Color.blue(bottom) < 40);

        // an oval refuses a bad end colour once shading needs it
        ee = add(edit, ElementType.OVAL);
        ((Spinner) ee.findViewById(R.id.shading_spinner)).setSelection(1);
        setText(ee, R.id.colour_end, "#12");
        click(ee, R.id.button_done);
        assertFalse(ee.isFinishing());
        assertEquals("Error: End colour: #12 is not a colour (use #AARRGGBB).", ShadowToast.getTextOfLatestToast());
        setText(ee, R.id.colour_end, "#FFFFFFFF");
        done(edit, ee);
        OvalElement o = (OvalElement) edit.layout.getElementAt(1).getBaseState();
        assertEquals(1, o.getShade());
        assertEquals("#FFFFFFFF", o.getEndColour());
    }

    // ---- job 16: images

    private ImageSelect chooseImage(EditElement ee, int type) {
        click(ee, R.id.button_choose);
        ImageSelect is = follow(ee, ImageSelect.class);
        pick(type);
        return is;
    }

    private static File png(File f) throws Exception {
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    @Test
    public void imagesComeFromAppsIconPacksMediaTheWebOrNothing() throws Exception {
        installApp("com.example.clock", "Clock");
        Edit edit = start();

        // an app icon also makes the image launch that app
        EditElement ee = add(edit, ElementType.IMAGE);
        ImageSelect is = chooseImage(ee, R.string.ml_image_type_app_icon);
        pickApp("com.example.clock");
        back(ee, is);
        assertEquals("android.resource://com.example.clock/drawable/" + android.R.drawable.sym_def_app_icon, text(ee, R.id.text_uri));
        assertEquals("Launch app Clock", text(ee, R.id.text_action));
        seek((SeekBar) ee.findViewById(R.id.alpha_seeker), 128);
        done(edit, ee);
        ImageElement image = (ImageElement) edit.layout.getElementAt(0).getBaseState();
        assertEquals(128, image.getAlpha());
        assertEquals("com.example.clock", ((LoadAppAction) image.getAction(0)).toConfig(0).getPacked("AppData").getString("packageName"));

        // an icon pack: this app answers the pack query itself; its picker's answer is kept as ipack:
        ee = add(edit, ElementType.IMAGE);
        is = chooseImage(ee, R.string.ml_image_type_ipack);
        pick(R.string.app_name);
        Intent packPicker = shadowOf(is).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".IpackIconSelect", packPicker.getComponent().getClassName());
        shadowOf(is).receiveResult(packPicker, Activity.RESULT_OK,
            new Intent().setData(Uri.parse("android.resource://" + app.getPackageName() + "/icon")));
        back(ee, is);
        assertEquals("ipack://" + app.getPackageName() + "/icon", text(ee, R.id.text_uri));
        assertNotNull(((ImageView) ee.findViewById(R.id.sample_image)).getDrawable());
        done(edit, ee);

        // a picture from the media picker
        File pic = png(new File(sd, "pic.png"));
        ee = add(edit, ElementType.IMAGE);
        is = chooseImage(ee, R.string.ml_image_type_media);
        Intent chooser = shadowOf(is).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(is).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        back(ee, is);
        done(edit, ee);
        assertEquals(Uri.fromFile(pic).toString(), ((ImageElement) edit.layout.getElementAt(2).getBaseState()).getUriString());

        // a remote picture, refreshed every five minutes
        ee = add(edit, ElementType.IMAGE);
        is = chooseImage(ee, R.string.ml_image_type_remote);
        Dialog url = ShadowDialog.getLatestDialog();
        setText(url, R.id.url_text, "http://example.com/radar.png");
        ((Spinner) url.findViewById(R.id.freq_spinner)).setSelection(3);
        url.findViewById(R.id.button_done).performClick();
        idle();
        back(ee, is);
        done(edit, ee);
        image = (ImageElement) edit.layout.getElementAt(3).getBaseState();
        assertEquals("http://example.com/radar.png", image.getUriString());
        assertEquals(300, image.getUpdateFreq());

        // "none" clears the image of the first element
        tap(edit.findViewById(R.id.element_container_layout), 5, 5);
        ee = follow(edit, EditElement.class);
        is = chooseImage(ee, R.string.ml_image_type_none);
        back(ee, is);
        assertEquals("", text(ee, R.id.text_uri));
        done(edit, ee);
        assertFalse(((ImageElement) edit.layout.getElementAt(3).getBaseState()).hasUri());
    }

    // ---- job 17: doodles

    static void stroke(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int k = 1; k <= 10; k++)
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void doodlesDrawUndoEraseAndClear() {
        Edit edit = start();
        EditElement ee = add(edit, ElementType.DOODLE);
        DoodleView dv = ee.findViewById(R.id.doodle);
        View undo = ee.findViewById(R.id.button_doodle_undo);
        assertFalse(ee.findViewById(R.id.scroller).isEnabled());
        stroke(dv, 10, 10, 200, 10);
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());

        click(ee, R.id.colour2);
        click(ee, R.id.button_doodle_brush);
        pick(R.string.ml_brush_solid_square);
        click(ee, R.id.button_doodle_effect);
        pick(R.string.ml_effect_blur_solid);
        click(ee, R.id.button_brush_width);
        seek((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seeker), 18);
        assertEquals("20", text(ee, R.id.button_brush_width));
        assertEquals(android.graphics.Paint.Cap.BUTT, dv.getPaint().getStrokeCap());
        click(ee, R.id.button_doodle_effect);
        pick(R.string.ml_effect_none);
        stroke(dv, 10, 100, 200, 100);

        // the eraser is 4 wider and locks the brush buttons; a colour gives the brush back
        click(ee, R.id.colour0);
        assertFalse(ee.findViewById(R.id.button_doodle_brush).isEnabled());
        assertEquals("24", text(ee, R.id.button_brush_width));
        stroke(dv, 100, 60, 100, 140);
        click(ee, R.id.colour1);
        assertEquals("20", text(ee, R.id.button_brush_width));
        assertEquals(0xAAFFFFFF, dv.getPaint().getColor());

        // a long click edits a swatch's colour
        ee.findViewById(R.id.colour3).performLongClick();
        idle();
        pickColour(-1);
        assertEquals(0xAA40FF00, dv.getPaint().getColor());
        done(edit, ee);

        DoodleElement d = (DoodleElement) edit.layout.getElementAt(0).getBaseState();
        assertEquals("#AA40FF00", d.getColour(2));
        Bitmap saved = d.renderBitmap(240, 240);
        assertEquals(0xAACC0000, saved.getPixel(50, 100));
        assertEquals(0, saved.getPixel(100, 100));
        assertEquals(0, saved.getPixel(50, 10));

        // reopened, the doodle is cleared after a confirmation
        tap(edit.findViewById(R.id.element_container_layout), 5, 5);
        ee = follow(edit, EditElement.class);
        click(ee, R.id.button_doodle_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        done(edit, ee);
        assertEquals(0, ((DoodleElement) edit.layout.getElementAt(0).getBaseState()).renderBitmap(240, 240).getPixel(50, 100));
    }

    // ---- job 18: switchers

    static final int[] TABS = {R.id.tab_layout_one, R.id.tab_layout_two, R.id.tab_layout_three, R.id.tab_layout_four};
    static final int[] TAB_TEXTS = {R.id.tab_text_one, R.id.tab_text_two, R.id.tab_text_three, R.id.tab_text_four};

    /** The visible tab labels, then the states (type/condition), the active state and the tab view shown. */
    static String tabs(EditElement ee) {
        StringBuilder r = new StringBuilder();
        for (int k = 0; k < 4; k++)
            if (ee.findViewById(TABS[k]).getVisibility() == View.VISIBLE)
                r.append("[").append(text(ee, TAB_TEXTS[k]).replace("\n", " ")).append("]");
        ZoomElement z = ee.zoomElement;
        for (int k = 1; k <= z.getLastStateIndex(); k++)
            r.append(" ").append(z.getState(k).getType()).append("/").append(z.getState(k).getConditionDescription(ee.getResources()));
        return r.append(" active ").append(z.getActiveIndex())
            .append(ee.findViewById(R.id.corners_spinner) != null ? " rect" : ee.findViewById(R.id.centre_checkbox) != null ? " text" : " other").toString();
    }

    static Dialog stateDialog(int type, String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.type_spinner)).setSelection(type);
        if (value != null)
            setText(d, R.id.value_edit, value);
        return d;
    }

    static void stateDone(Dialog d) {
        d.findViewById(R.id.button_done).performClick();
        idle();
    }

    static void tabMenu(EditElement ee, int tab, int item) {
        ee.findViewById(TABS[tab]).performLongClick();
        idle();
        pick(item);
    }

    @Test
    public void switcherStatesAreAddedDuplicatedMovedDeletedAndConditioned() {
        Edit edit = start();
        EditElement ee = add(edit, ElementType.SWITCHER);
        stateDone(stateDialog(ElementType2.TEXT.ordinal(), "one"));
        assertEquals("[1 one] TEXT/one active 1 text", tabs(ee));
        tabMenu(ee, 0, R.string.ml_state_add_new);
        stateDone(stateDialog(ElementType2.RECT.ordinal(), "two"));
        assertEquals("[1 one][2 two] TEXT/one RECT/two active 2 rect", tabs(ee));
        ee.findViewById(TABS[0]).performClick();
        idle();
        assertEquals("[1 one][2 two] TEXT/one RECT/two active 1 text", tabs(ee));
        tabMenu(ee, 1, R.string.ml_state_add_from_this);
        assertEquals("[1 one][2 two][3 two] TEXT/one RECT/two RECT/two active 3 rect", tabs(ee));
        stateDone(stateDialog(ElementType2.RECT.ordinal(), "three"));
        assertEquals("[1 one][2 two][3 three] TEXT/one RECT/two RECT/three active 3 rect", tabs(ee));
        tabMenu(ee, 2, R.string.ml_state_move_left);
        assertEquals("[1 one][2 three][3 two] TEXT/one RECT/three RECT/two active 2 rect", tabs(ee));
        tabMenu(ee, 0, R.string.ml_delete);
        assertEquals("[1 three][2 two] RECT/three RECT/two active 1 rect", tabs(ee));
        tabMenu(ee, 0, R.string.ml_state_move_right);
        assertEquals("[1 two][2 three] RECT/two RECT/three active 2 rect", tabs(ee));
        done(edit, ee);
        ZoomElement sw = edit.layout.getElementAt(0);
        assertEquals(2, sw.getLastStateIndex());
        assertEquals("three", sw.getBaseState().getConditionDescription(app.getResources()));

        // the element menu sets the switcher's active state
        longPress(edit.findViewById(R.id.element_container_layout), 5, 5);
        pick(R.string.ml_set_active_state);
        seek((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seeker), 0);
        assertEquals(1, sw.getActiveIndex());
        assertEquals("two", sw.getBaseState().getConditionDescription(app.getResources()));

        // an auto switcher: a default state, then states for wifi on and for a low battery
        ee = add(edit, ElementType.AUTO_SWITCHER);
        Dialog d = stateDialog(ElementType2.BUTTON.ordinal(), null);
        assertEquals(View.GONE, d.findViewById(R.id.entity_spinner).getVisibility());
        stateDone(d);
        tabMenu(ee, 0, R.string.ml_state_add_new);
        d = stateDialog(ElementType2.OVAL.ordinal(), null);
        ((Spinner) d.findViewById(R.id.entity_spinner)).setSelection(7);
        idle();
        ((Spinner) d.findViewById(R.id.value_spinner)).setSelection(1);
        stateDone(d);
        tabMenu(ee, 1, R.string.ml_state_add_new);
        d = stateDialog(ElementType2.RECT.ordinal(), "low");
        ((Spinner) d.findViewById(R.id.entity_spinner)).setSelection(0);
        idle();
        ((Spinner) d.findViewById(R.id.op_spinner)).setSelection(Operator.LESS_THAN.ordinal());
        stateDone(d);
        assertTrue(d.isShowing());
        assertEquals("Error: Condition value must be a whole number, not low.", ShadowToast.getTextOfLatestToast());
        setText(d, R.id.value_edit, "20");
        stateDone(d);
        assertEquals("[1 Default][2 On][3 less than 20] BUTTON/Default OVAL/On RECT/less than 20 active 3 rect", tabs(ee));

        // a state's properties come back as stored
        tabMenu(ee, 2, R.string.ml_state_properties);
        d = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.op_name_less_than), ((Spinner) d.findViewById(R.id.op_spinner)).getSelectedItem());
        setText(d, R.id.value_edit, "15");
        stateDone(d);
        done(edit, ee);
        ZoomElement auto = edit.layout.getElementAt(1);
        assertEquals("batteryPercent lessThan 15", auto.getState(3).getConditions().get(0).toString());
        assertEquals("wifi is on", auto.getState(2).getConditions().get(0).toString());
        assertEquals(1 | 128, auto.getAutoSwitchFlags());
    }

    // ---- job 19: click actions

    static String action(EditElement ee, int label) {
        click(ee, R.id.button_action);
        pick(label);
        return text(ee, R.id.text_action);
    }

    @Test
    public void everyClickActionTypeIsChosenAndStored() {
        installApp("com.example.clock", "Clock");
        Edit edit = start(rect(0, 0, 60, 60, "Lamp"));
        EditElement ee = add(edit, ElementType.BUTTON);
        assertEquals("Send click broadcast", text(ee, R.id.text_action));
        assertEquals("No action", action(ee, R.string.ml_action_none));
        assertFalse(state(ee).hasActions());
        assertEquals("Send click broadcast", action(ee, R.string.ml_action_broadcast));
        assertEquals("Edit this widget", action(ee, R.string.ml_action_edit));
        action(ee, R.string.ml_action_setting_dialog);
        pick(R.string.settings_bt);
        assertEquals("Settings screen\nBluetooth settings", text(ee, R.id.text_action));
        action(ee, R.string.ml_action_wifi);
        pick(R.string.ml_action_boolean_toggle);
        assertEquals("Wi-Fi Toggle", text(ee, R.id.text_action));
        action(ee, R.string.ml_action_bluetooth);
        pick(R.string.ml_action_boolean_on);
        assertEquals("Bluetooth On", text(ee, R.id.text_action));
        action(ee, R.string.ml_action_load_app);
        pickApp("com.example.clock");
        assertEquals("Launch app Clock", text(ee, R.id.text_action));

        // a Tasker task: the app must be installed and its permission granted
        action(ee, R.string.ml_action_task);
        assertNull(shadowOf(ee).getNextStartedActivity());
        PackageInfo tasker = new PackageInfo();
        tasker.packageName = "net.ixletro.android.tasker";
        tasker.versionCode = 200;
        shadowOf(app.getPackageManager()).installPackage(tasker);
        shadowOf(app.getApplication()).grantPermissions("net.ixletro.android.tasker.PERMISSION_RUN_TASKS");
        action(ee, R.string.ml_action_task);
        Intent taskPicker = shadowOf(ee).getNextStartedActivity();
        shadowOf(ee).receiveResult(taskPicker, Activity.RESULT_OK, new Intent().setData(Uri.parse("Lights off")));
        idle();
        assertEquals("Tasker task\nLights off", text(ee, R.id.text_action));

        // a shortcut from the system's shortcut picker
        action(ee, R.string.ml_action_shortcut);
        Intent shortcuts = shadowOf(ee).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, shortcuts.getAction());
        shadowOf(ee).receiveResult(shortcuts, Activity.RESULT_OK, new Intent()
            .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"))));
        idle();
        assertEquals("Shortcut\nCall home", text(ee, R.id.text_action));

        // an attribute change of another element, edited again after saving
        action(ee, R.string.ml_action_attr);
        EditClickActionAttr attr = follow(ee, EditClickActionAttr.class);
        ((Spinner) attr.findViewById(R.id.element_spinner)).setSelection(1);
        idle();
        ((Spinner) attr.findViewById(R.id.text_format_spinner)).setSelection(2);
        idle();
        ((Spinner) attr.findViewById(R.id.numeric_mode_spinner)).setSelection(1);
        setText(attr, R.id.value_text, "10");
        click(attr, R.id.button_done);
        back(ee, attr);
        assertEquals("Lamp: Width +10", text(ee, R.id.text_action));
        action(ee, R.string.ml_action_attr);
        attr = follow(ee, EditClickActionAttr.class);
        Spinner attrs = attr.findViewById(R.id.text_format_spinner);
        assertEquals("Rectangle / Lamp", ((Spinner) attr.findViewById(R.id.element_spinner)).getSelectedItem());
        assertEquals("Width", attrs.getSelectedItem());
        assertEquals(1, ((Spinner) attr.findViewById(R.id.numeric_mode_spinner)).getSelectedItemPosition());
        assertEquals("10", text(attr, R.id.value_text));
        attrs.setSelection(1);
        idle();
        ((Spinner) attr.findViewById(R.id.value_spinner)).setSelection(2);
        click(attr, R.id.button_done);
        back(ee, attr);
        assertEquals("Lamp: Visibility Toggle", text(ee, R.id.text_action));

        done(edit, ee);
        AttributeAction saved = (AttributeAction) edit.layout.getElementAt(1).getBaseState().getAction(0);
        assertEquals("Lamp visibleToggle toggle", saved.getElement() + " " + saved.getAttr() + " " + saved.getValue());
    }
}
