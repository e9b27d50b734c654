/*
 * Runs the template editor the way a user would, on a w360dp-h640dp screen with native graphics.
 * start() launches Edit with a packed template. Touches go to the element container, and menus and
 * dialogs are answered through the latest dialog. Activities the editor starts go through the
 * Screens helper, and each step idles the main looper before the next check. setUp resets static
 * caches and pins every IconSizes cell size to 72, so a 2x2 template is 144 layout units square;
 * tearDown puts the sizes back.
 */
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
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.junit.After;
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
 * The editor as a user runs it: Edit started as Zoom starts it (mode 0, "layout", "ln"),
 * its menus and dialogs answered, and each activity it starts built from the started intent, its
 * result handed back. A phone-sized portrait screen: 2.5 screen pixels per layout unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {
    private Activity app;
    private File sd;
    private final Screens screens = new Screens();
    private int[] cellDefaults;

    @Before
    public void setUp() {
        // A bare Activity, only constructed and never created, serves as the context for
        // resources, the package manager and files.
        app = Robolectric.buildActivity(Activity.class).get();
        sd = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's external files directory doubles as external storage, so files written to sd
        // are the ones the editor's file pickers list.
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        // AsyncTasks then run on the calling thread, so their results are in place when the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the app's static state starts afresh, as in a new process
        cellDefaults = new int[] {IconSizes.portraitWidth, IconSizes.portraitHeight, IconSizes.landscapeWidth, IconSizes.landscapeHeight};
        // With 72 per cell a 2x2 template is 144 units on each side, which the paste in the layout
        // test relies on.
        IconSizes.portraitWidth = IconSizes.portraitHeight = IconSizes.landscapeWidth = IconSizes.landscapeHeight = 72;
        // These static caches would otherwise carry app lists, a copied element and icon-pack
        // query state from one test into the next.
        AppSelectDialog.invalidateCache();
        Edit.clipboardElement = null;
        IpackUtils.packInfo = null;
        IpackUtils.queryPending = false;
    }

    @After
    public void tearDown() {
        // The saved sizes go back, so other test classes see the usual static values.
        IconSizes.portraitWidth = cellDefaults[0];
        IconSizes.portraitHeight = cellDefaults[1];
        IconSizes.landscapeWidth = cellDefaults[2];
        IconSizes.landscapeHeight = cellDefaults[3];
    }

    /**
     * 20 ms of main-looper time runs posted work and short delays, but it never reaches a
     * long-press timeout; longPress waits longer for that.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); }

    static String str(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    @SuppressWarnings("unchecked")
    static <V extends View> V v(Object in, int id) {
        // Dialogs and activities both find views by id; any other holder fails the cast.
        return (V) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id));
    }

    static String text(Object in, int id) { return ((TextView) v(in, id)).getText().toString(); }

    static void type(Object in, int id, String s) { ((EditText) v(in, id)).setText(s); }

    static void spin(Object in, int id, int pos) { ((Spinner) v(in, id)).setSelection(pos); idle(); }

    static Object selected(Object in, int id) { return ((Spinner) v(in, id)).getSelectedItem(); }

    static void click(Object in, int id) { v(in, id).performClick(); idle(); }

    static void seek(SeekBar s, int progress) {
        // setProgress alone reports the change with fromUser false. The listener is then called
        // again with true, so code that reacts only to user changes also runs.
        s.setProgress(progress);
        shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, progress, true);
    }

    /** Clicks the item labelled text in the latest dialog's list. */
    static void pick(String text) {
        // Items are compared by their string form, so items of any type match a label. The first
        // match is clicked, and a missing label fails the test.
        ListView lv = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < lv.getCount(); i++)
            if (String.valueOf(lv.getItemAtPosition(i)).equals(text)) {
                // The adapter's own row view is passed, so listeners that read the clicked view
                // receive one.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                idle();
                return;
            }
        fail("no item " + text);
    }

    static void pick(int id) { pick(str(id)); }

    static void pickWhere(AdapterView<?> list, String ending) {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().endsWith(ending)) {
                // Unlike pick, this passes a null view and matches by ending, which suits lists of
                // full file paths.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        fail("not listed: " + ending);
    }

    /**
     * Confirms the latest AlertDialog through its positive button.
     */
    static void yes() { ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle(); }

    static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void drag(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves follow the down event. A drag whose start and end are equal is
        // therefore a tap at that point, which selects or opens the element there.
        for (int k = 1; k <= 10; k++)
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** A finger held still for a second; the menu that opens takes the rest of the gesture. */
    static void longPress(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // No UP follows, and the 1100 ms wait passes the long-press delay that 20 ms idles never
        // reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The colour picker: a touch on the ring's top (a yellowish green), then on its centre. */
    static void pickColour(int alpha) {
        View ring = v(dialog(), R.id.picker);
        // A drag from a point to itself is a tap on the ring at (100,10).
        drag(ring, 100, 10, 100, 10);
        // A negative alpha leaves the picker's alpha seeker as it is; otherwise the seeker is set
        // before the centre tap.
        if (alpha >= 0)
            seek(v(dialog(), R.id.alpha_seeker), alpha);
        drag(ring, 100, 100, 100, 100);
    }

    <T extends Activity> T follow(Activity caller, Class<T> cls) {
        T a = screens.follow(caller, cls);
        idle();
        return a;
    }

    void back(Activity caller, Activity a) {
        screens.back(caller, a);
        idle();
    }

    static ZoomElement rect(int x, int y, int w, int h, String name) {
        ZoomElement e = new ZoomElement(ElementType.RECT, null);
        e.setName(name);
        // Both orientations get the same geometry, so bounds read for either agree.
        for (boolean l : new boolean[] {false, true}) {
            e.setX(l, x); e.setY(l, y); e.setWidth(l, w); e.setHeight(l, h);
        }
        return e;
    }

    /** Starts the editor on a 2x2 template named Clock, as Zoom.openEditor does. */
    Edit start(ZoomElement... elements) {
        Template t = new Template(app.getResources());
        t.setName("Clock");
        t.setCells(2, 2);
        for (ZoomElement e : elements)
            t.addElement(e);
        // The names of the other templates. "Other" is listed so the properties screen can be
        // shown refusing a name already taken.
        ArrayList<String> names = new ArrayList<>();
        names.add("Other");
        // The template travels as the bundle from toConfig(0), the same form the result intent
        // carries back under "layout".
        Edit edit = screens.launch(Edit.class, new Intent(app, Edit.class).putExtra("mode", 0)
            .putExtra("layout", t.toConfig(0).getBundle()).putStringArrayListExtra("ln", names));
        // A full second lets posted work and the first layout settle before any touch is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return edit;
    }

    void menu(Edit edit, int item) {
        // A null key event is enough to open the menu, which the editor shows as a dialog list
        // that pick reads.
        edit.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        idle();
        pick(item);
    }

    EditElement add(Edit edit, ElementType type) {
        menu(edit, R.string.ml_new_element);
        // The type is chosen by the label ZoomElement.getTypeName gives it, the same text the list
        // shows.
        pick(ZoomElement.getTypeName(app.getResources(), type));
        return follow(edit, EditElement.class);
    }

    void done(Edit edit, EditElement ee) {
        screens.done(edit, ee);
        idle();
    }

    /**
     * Bounds in layout units for the orientation flag false, the portrait one on this screen.
     */
    static Rect bounds(Edit edit, int i) { return edit.layout.getElementAt(i).getBounds(false); }

    static Element base(Edit edit, int i) { return edit.layout.getElementAt(i).getBaseState(); }

    void installApp(String pkg, String label, int icon) {
        // The app is registered twice: as a launcher ResolveInfo, so it appears in launcher
        // queries, and as a PackageInfo, so lookups by package name find it. An icon of 0 gives an
        // app with no icon of its own.
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.nonLocalizedLabel = label;
        ai.icon = icon;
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
        AppSelectDialog d = (AppSelectDialog) dialog();
        // Grid positions follow d.apps, so the index found in the list is the one clicked.
        for (int i = 0; i < d.apps.size(); i++)
            if (d.apps.get(i).packageName.equals(pkg))
                d.grid.performItemClick(null, i, i);
        idle();
    }

    // ---- the layout editor

    @Test
    public void layoutEditorMovesResizesAlignsCopiesDeletesAndSaves() {
        // A sits at 0,0 and B at 50,50, both 60x60, overlapping in a 10x10 square. At 2.5 px per
        // unit, A's middle lies at (75,75) px.
        Edit edit = start(rect(0, 0, 60, 60, "A"), rect(50, 50, 60, 60, "B"));
        View c = v(edit, R.id.element_container_layout);
        assertEquals("Edit template: Clock", edit.getTitle().toString());

        // a drag from A's middle moves it; one from B's corner resizes it; undo takes that back
        drag(c, 75, 75, 100, 80);
        // The 25 px right and 5 px down become 10 and 2 units, so A moves to 10,2 and keeps its
        // 60x60 size.
        assertEquals(new Rect(10, 2, 70, 62), bounds(edit, 0));
        // (270,270) px is (108,108) units, next to B's bottom-right corner at (110,110), so this
        // drag resizes B instead of moving it.
        drag(c, 270, 270, 300, 300);
        // B grows to 70x70, and its top-left stays at 50,50.
        assertEquals(new Rect(50, 50, 120, 120), bounds(edit, 1));
        click(edit, R.id.button_undo);
        assertEquals(new Rect(50, 50, 110, 110), bounds(edit, 1));

        // touch modes: in resize the arrows grow the touched element and the alt arrows shrink it
        click(edit, R.id.button_touch_mode);
        ((RadioButton) v(dialog(), TouchMode.RESIZE.ordinal())).performClick();
        // A tap at (80,80) units lands only inside B, making it the touched element.
        drag(c, 200, 200, 200, 200);
        click(edit, R.id.arrow_right);
        click(edit, R.id.arrow_down_alt);
        // Right adds 1 to the width, giving 61. The alt down arrow moves the top edge down by 1,
        // so the height becomes 59.
        assertEquals(new Rect(50, 51, 111, 110), bounds(edit, 1));
        // The hint reads x,y and then width x height of the touched element.
        assertEquals("50,51 61x59", text(edit, R.id.hint_new_element));
        click(edit, R.id.button_touch_mode);
        ((RadioButton) v(dialog(), TouchMode.MOVE.ordinal())).performClick();
        click(edit, R.id.arrow_left);
        click(edit, R.id.arrow_up);
        // Move mode shifts the whole element one unit left and one up, keeping it 61x59.
        assertEquals(new Rect(49, 50, 110, 109), bounds(edit, 1));
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // In a touch mode, Back returns the editor to NORMAL instead of finishing it.
        assertEquals(TouchMode.NORMAL, edit.touchMode);
        assertFalse(edit.isFinishing());

        // A's element menu: alignment pushes B off A, then matches its position and size
        longPress(c, 100, 80);
        pick(R.string.ml_element_alignment);
        pick(R.string.ml_align_partial_overlaps);
        // B's top is pushed down to A's bottom edge at 62, and B's other edges stay put.
        assertEquals(new Rect(49, 62, 110, 109), bounds(edit, 1));
        longPress(c, 100, 80);
        pick(R.string.ml_element_alignment);
        pick(R.string.ml_align_position);
        longPress(c, 100, 80);
        pick(R.string.ml_element_alignment);
        pick(R.string.ml_align_size);
        // After the position and size steps, B has A's left edge 10 and its 60x60 size, and it
        // keeps its top at 62, below A.
        assertEquals(new Rect(10, 62, 70, 122), bounds(edit, 1));

        // copy A and paste it by a long press on empty space (kept inside); order, hide, delete
        longPress(c, 100, 80);
        pick(R.string.ml_copy);
        // (340,340) px is (136,136) units. A 60-unit copy there would pass the 144-unit edge, so
        // it is placed at 144 - 60 = 84 on each axis.
        longPress(c, 340, 340);
        pick(R.string.ml_paste_element);
        // Pasting opens the element editor for the copy, which is closed unchanged.
        done(edit, follow(edit, EditElement.class));
        // The copy takes its source's name with 1 appended.
        assertEquals("A1", edit.layout.getElementAt(2).getName());
        assertEquals(new Rect(84, 84, 144, 144), bounds(edit, 2));
        longPress(c, 100, 80);
        pick(R.string.ml_change_order);
        // Seeker position 2 is the last of three places, so A becomes element 2.
        seek(v(dialog(), R.id.seeker), 2);
        assertEquals("A", edit.layout.getElementAt(2).getName());
        longPress(c, 100, 80);
        pick(R.string.ml_element_visible);
        assertFalse(edit.layout.getElementAt(2).isVisible());
        // The hidden A still answers a long press, which the delete depends on.
        longPress(c, 100, 80);
        pick(R.string.ml_delete);
        yes();
        // B and the copy A1 remain.
        assertEquals(2, edit.layout.getElementCount());

        // a tap opens B in the element editor
        drag(c, 100, 200, 100, 200);
        EditElement ee = follow(edit, EditElement.class);
        type(ee, R.id.name, "Face");
        done(edit, ee);

        // properties: another template's name is refused; then size, colour, margin, border
        EditProperties ep = screens.properties(edit);
        idle();
        // "Other" is among the names passed in "ln", so done is refused and the screen stays open.
        type(ep, R.id.name, "Other");
        click(ep, R.id.button_done);
        assertFalse(ep.isFinishing());
        type(ep, R.id.name, "Big clock");
        // Spinner position 2 means three cells wide, as the saved template shows below.
        spin(ep, R.id.cells_wide_spinner, 2);
        type(ep, R.id.back_colour, "#FF102030");
        seek(v(ep, R.id.margin_width_seeker), 5);
        click(ep, R.id.text_size_border_plus);
        click(ep, R.id.button_done);
        back(edit, ep);
        // Going from 2 to 3 cells wide scales x by 1.5, so B's 10..70 becomes 15..105. The rows
        // are unchanged because the template is still two cells tall.
        assertEquals(new Rect(15, 62, 105, 122), bounds(edit, 0));

        ee = add(edit, ElementType.TEXT);
        type(ee, R.id.text, "Noon");
        done(edit, ee);
        // Done puts the edited template into the result under "layout".
        click(edit, R.id.button_done);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Template saved = new Template(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("layout")));
        // The name, three cells, the back colour, margin 5 from the seeker and a border of 2 after
        // one press of plus.
        assertEquals("Big clock 3 #FF102030 5 2", saved.getName() + " " + saved.getCellsWide() + " "
            + saved.getBackColour() + " " + saved.getMarginWidth() + " " + saved.getBorderWidth());
        // The saved order matches the editor's: Face (formerly B), the copy A1, then the new text.
        assertEquals("Face", saved.getElementAt(0).getName());
        assertEquals("A1", saved.getElementAt(1).getName());
        assertEquals("Noon", ((TextElement) saved.getElementAt(2).getBaseState()).getDisplayText(app, false));

        // A second editor started with no elements finishes with RESULT_CANCELED when cancelled.
        Edit again = start();
        click(again, R.id.button_cancel);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    // ---- text and buttons

    @Test
    public void textAndButtonElementsTakeTextStyleAndSources() throws Exception {
        // A sticky battery broadcast with level 45 out of scale 50, which the battery percent
        // variable shows as 90.
        app.getApplicationContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Edit edit = start();

        EditElement ee = add(edit, ElementType.TEXT);
        EditText text = v(ee, R.id.text);
        text.setText("Battery ");
        // The cursor sits right after "Battery ", so the variable is inserted there.
        text.setSelection(8);
        click(ee, R.id.button_variables);
        pick(R.string.v_battery_percent);
        assertEquals("Battery $BATTERYP$", text.getText().toString());
        type(ee, R.id.text_colour, "#FFFF0000");
        click(ee, R.id.text_size_plus);
        click(ee, R.id.text_size_plus);
        assertEquals("14", text(ee, R.id.text_size_text));
        // Seeker value 80 is saved as a width scale of 0.8.
        seek(v(ee, R.id.text_scale_x_seeker), 80);
        click(ee, R.id.centre_checkbox);
        done(edit, ee);
        TextElement t = (TextElement) base(edit, 0);
        assertEquals("#FFFF0000 14 0.8 true", t.getColour() + " " + t.getTextSize() + " " + t.getTextScaleWidth() + " " + t.isCentre());
        // The editor shows element 0's text in the view at hintIds[0], with the variable expanded.
        TextView shown = v(edit, ResourceIdTables.hintIds[0]);
        assertEquals("Battery 90", shown.getText().toString());
        assertEquals(0xFFFF0000, shown.getCurrentTextColor());

        // a file as source: its path shows in the locked text field; the widget shows its lines
        File notes = new File(sd, "notes.html");
        Files.write(notes.toPath(), "<b>line one</b><br>line two".getBytes());
        ee = add(edit, ElementType.TEXT);
        click(ee, R.id.button_choose);
        pick(R.string.ml_text_type_file);
        // The picker lists full paths, so the file is found by its ending.
        pickWhere(v(dialog(), R.id.grid), "notes.html");
        text = v(ee, R.id.text);
        assertTrue(text.isShown());
        // The source field is locked: the appended character is dropped and the path stays.
        text.getText().append("x");
        assertEquals(notes.toString(), text.getText().toString());
        // After the .html file is picked, the format spinner stands on HTML.
        assertEquals(TextFormat.HTML.ordinal(), ((Spinner) v(ee, R.id.text_format_spinner)).getSelectedItemPosition());
        done(edit, ee);
        // The markup is rendered: the bold tags disappear and <br> becomes a line break.
        assertEquals("line one\nline two", text(edit, ResourceIdTables.tagIds[1]));

        // a URL as source, a wrong scheme refused; a tap on the locked text offers the sources again
        ee = add(edit, ElementType.TEXT);
        click(ee, R.id.button_choose);
        pick(R.string.ml_text_type_remote);
        Dialog url = dialog();
        type(url, R.id.url_text, "ftp://example.com/news.txt");
        // An ftp URL is refused, and the dialog stays open.
        click(url, R.id.button_done);
        assertTrue(url.isShowing());
        type(url, R.id.url_text, "http://example.com/news.txt");
        // Frequency position 1 is saved as an update frequency of 60.
        spin(url, R.id.freq_spinner, 1);
        click(url, R.id.button_done);
        assertEquals("http://example.com/news.txt", text(ee, R.id.text));
        // Tapping the locked field offers the sources again, and cancelling the URL dialog keeps
        // the earlier URL.
        click(ee, R.id.text);
        pick(R.string.ml_text_type_remote);
        click(dialog(), R.id.button_cancel);
        done(edit, ee);
        t = (TextElement) base(edit, 2);
        // Source type 2, an update every 60, and a display text in the editor that is the URL
        // itself.
        assertEquals("2 60 http://example.com/news.txt", t.getSourceType() + " " + t.getUpdateFreq() + " " + t.getDisplayText(app, false));

        // a button with a picked text colour
        ee = add(edit, ElementType.BUTTON);
        type(ee, R.id.text, "Go");
        click(ee, R.id.button_text_colour);
        // With -1 the alpha seeker is left alone, so the picked colour is fully opaque:
        // 0xFF40FF00.
        pickColour(-1);
        done(edit, ee);
        // colorIds[3] gives the text view of element 3, the button that was added fourth.
        TextView button = v(edit, ResourceIdTables.colorIds[3]);
        assertEquals("Go", button.getText().toString());
        assertEquals(0xFF40FF00, button.getCurrentTextColor());
    }

    // ---- shapes and the colour picker

    @Test
    public void shapesTakeColoursShadingCornersAndRadius() {
        Edit edit = start();
        EditElement ee = add(edit, ElementType.RECT);
        type(ee, R.id.text_colour, "#FF0000FF");
        // Shading position 2 uses an end colour, so the row for it is shown.
        spin(ee, R.id.shading_spinner, 2);
        assertTrue(v(ee, R.id.end_colour_layout).isShown());
        click(ee, R.id.button_colour_end);
        // Alpha 0x80 is set before the colour is confirmed, so the end colour becomes #8040FF00.
        pickColour(0x80);
        assertEquals("#8040FF00", text(ee, R.id.colour_end));
        spin(ee, R.id.corners_spinner, 1);
        for (int i = 0; i < 5; i++)
            click(ee, R.id.corner_radius_plus);
        click(ee, R.id.corner_radius_minus);
        // Five presses of plus and one of minus leave a radius of 4.
        assertEquals("4", text(ee, R.id.corner_radius_text));
        done(edit, ee);
        RectElement r = (RectElement) base(edit, 0);
        // Start colour, end colour, shading 2, corner choice 1 and radius 4, as set above.
        assertEquals("#FF0000FF #8040FF00 2 1 4", r.getStartColour() + " " + r.getEndColour() + " "
            + r.getShade() + " " + r.getCornerIndex() + " " + r.getCornerRadius());
        // The rectangle as drawn into the editor's first background view.
        Bitmap drawn = ((BitmapDrawable) ((ImageView) v(edit, ResourceIdTables.backgroundIds[0])).getDrawable()).getBitmap();
        int top = drawn.getPixel(drawn.getWidth() / 2, 1), bottom = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() - 2);
        // The pixel near the top is the blue start colour and the pixel near the bottom is the
        // green end colour, so the shading runs from top to bottom.
        assertTrue(Color.blue(top) > 240 && Color.green(top) < 16);
        assertTrue(Color.green(bottom) > 200 && Color.blue(bottom) < 40);

        // an oval refuses a bad end colour once shading needs one
        ee = add(edit, ElementType.OVAL);
        spin(ee, R.id.shading_spinner, 1);
        // "#12" is not of the form #AARRGGBB. Shading 1 uses the end colour, so done is refused
        // with the toast.
        type(ee, R.id.colour_end, "#12");
        click(ee, R.id.button_done);
        assertFalse(ee.isFinishing());
        assertEquals("Error: End colour: #12 is not a colour (use #AARRGGBB).", ShadowToast.getTextOfLatestToast());
        type(ee, R.id.colour_end, "#FFFFFFFF");
        done(edit, ee);
        assertEquals("#FFFFFFFF", ((OvalElement) base(edit, 1)).getEndColour());
    }

    // ---- images

    private ImageSelect chooseImage(EditElement ee, int type) {
        click(ee, R.id.button_choose);
        ImageSelect is = follow(ee, ImageSelect.class);
        pick(type);
        return is;
    }

    @Test
    public void imagesComeFromAppsIconPacksMediaTheWebOrNothing() throws Exception {
        // One app uses the system default icon; the other has icon 0, so it has no icon of its
        // own.
        installApp("com.example.clock", "Clock", android.R.drawable.sym_def_app_icon);
        installApp("com.example.plain", "Plain", 0);
        Edit edit = start();

        // an app icon also makes the image launch that app
        EditElement ee = add(edit, ElementType.IMAGE);
        ImageSelect is = chooseImage(ee, R.string.ml_image_type_app_icon);
        pickApp("com.example.clock");
        back(ee, is);
        // The chosen icon is stored as an android.resource URI of the package, the drawable type
        // and the resource id, and the click action becomes launching that app.
        assertEquals("android.resource://com.example.clock/drawable/" + android.R.drawable.sym_def_app_icon, text(ee, R.id.text_uri));
        assertEquals("Launch app Clock", text(ee, R.id.text_action));
        // Alpha 128 out of 255.
        seek(v(ee, R.id.alpha_seeker), 128);
        done(edit, ee);
        assertEquals(128, ((ImageElement) base(edit, 0)).getAlpha());

        // an icon pack (this app answers the pack query itself); its picker's answer becomes ipack:
        ee = add(edit, ElementType.IMAGE);
        is = chooseImage(ee, R.string.ml_image_type_ipack);
        // "Download more icons" starts another activity, and a cancelled result from it closes the
        // image picker.
        pick(R.string.ml_download_more_icons); // back from the store, the picker closes
        shadowOf(is).receiveResult(shadowOf(is).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(is.isFinishing());
        back(ee, is);
        is = chooseImage(ee, R.string.ml_image_type_ipack);
        // This app is offered as an icon pack, so picking it starts its IpackIconSelect.
        pick(R.string.app_name);
        Intent packPicker = shadowOf(is).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".IpackIconSelect", packPicker.getComponent().getClassName());
        shadowOf(is).receiveResult(packPicker, Activity.RESULT_OK,
            new Intent().setData(Uri.parse("android.resource://" + app.getPackageName() + "/icon")));
        back(ee, is);
        // The android.resource answer is kept as an ipack URI with the same package and name, and
        // it loads as the sample image.
        assertEquals("ipack://" + app.getPackageName() + "/icon", text(ee, R.id.text_uri));
        assertNotNull(((ImageView) v(ee, R.id.sample_image)).getDrawable());
        done(edit, ee);

        // a picture from the media picker
        File pic = new File(sd, "pic.png");
        try (FileOutputStream o = new FileOutputStream(pic)) {
            // A 30x20 PNG written to the storage root for the chooser to return.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        ee = add(edit, ElementType.IMAGE);
        is = chooseImage(ee, R.string.ml_image_type_media);
        Intent chooser = shadowOf(is).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's result data, a file URI, is stored as it is.
        shadowOf(is).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        back(ee, is);
        // a crop started and cancelled leaves the element's editor open
        click(ee, R.id.button_crop);
        // The crop activity answers with a cancelled result.
        shadowOf(ee).receiveResult(shadowOf(ee).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(ee.isFinishing());
        done(edit, ee);
        assertEquals(Uri.fromFile(pic).toString(), ((ImageElement) base(edit, 2)).getUriString());

        // a remote picture, refreshed every five minutes
        ee = add(edit, ElementType.IMAGE);
        is = chooseImage(ee, R.string.ml_image_type_remote);
        type(dialog(), R.id.url_text, "http://example.com/radar.png");
        // Frequency position 3 is saved as 300 seconds.
        spin(dialog(), R.id.freq_spinner, 3);
        click(dialog(), R.id.button_done);
        back(ee, is);
        done(edit, ee);
        ImageElement image = (ImageElement) base(edit, 3);
        assertEquals("http://example.com/radar.png 300", image.getUriString() + " " + image.getUpdateFreq());

        // "none" clears the image of the element last added
        drag(v(edit, R.id.element_container_layout), 5, 5, 5, 5);
        ee = follow(edit, EditElement.class);
        back(ee, chooseImage(ee, R.string.ml_image_type_none));
        // "None" empties the URI field.
        assertEquals("", text(ee, R.id.text_uri));
        done(edit, ee);
        assertFalse(((ImageElement) base(edit, 3)).hasUri());

        // an app with no icon of its own: its default icon is drawn into the app's files
        ee = add(edit, ElementType.IMAGE);
        is = chooseImage(ee, R.string.ml_image_type_app_icon);
        pickApp("com.example.plain");
        back(ee, is);
        // With no icon of its own, the app's default icon is written to the app's files under its
        // activity name in lower case, so com.example.plain.Main becomes
        // com.example.plain.main.png.
        assertEquals("icon:com.example.plain.main.png", text(ee, R.id.text_uri));
        Bitmap icon = BitmapFactory.decodeFile(new File(app.getFilesDir(), "com.example.plain.main.png").getPath());
        // The centre pixel is opaque, so an icon was actually drawn rather than an empty bitmap
        // saved.
        assertEquals(255, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
    }

    // ---- doodles

    @Test
    public void doodlesDrawUndoEraseAndClear() {
        Edit edit = start();
        EditElement ee = add(edit, ElementType.DOODLE);
        DoodleView dv = v(ee, R.id.doodle);
        View undo = v(ee, R.id.button_doodle_undo);
        // The scroller is disabled, so drags on the doodle draw instead of scrolling.
        assertFalse(v(ee, R.id.scroller).isEnabled());
        drag(dv, 10, 10, 200, 10);
        // One stroke makes undo available, and undoing it leaves nothing more to undo.
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());

        click(ee, R.id.colour2);
        click(ee, R.id.button_doodle_brush);
        pick(R.string.ml_brush_solid_square);
        click(ee, R.id.button_doodle_effect);
        pick(R.string.ml_effect_blur_solid);
        click(ee, R.id.button_brush_width);
        seek(v(dialog(), R.id.seeker), 18);
        // Seeker value 18 shows as width 20, two above the seeker value.
        assertEquals("20", text(ee, R.id.button_brush_width));
        // The solid square brush draws with butt caps.
        assertEquals(android.graphics.Paint.Cap.BUTT, dv.getPaint().getStrokeCap());
        click(ee, R.id.button_doodle_effect);
        pick(R.string.ml_effect_none);
        // A line in colour2 at y = 100, checked in the saved bitmap below.
        drag(dv, 10, 100, 200, 100);

        // the eraser is 4 wider and locks the brush buttons; a colour gives the brush back
        click(ee, R.id.colour0);
        // colour0 is the eraser: it disables the brush button and widens the brush from 20 to 24.
        assertFalse(v(ee, R.id.button_doodle_brush).isEnabled());
        assertEquals("24", text(ee, R.id.button_brush_width));
        // A vertical erase through (100,100), crossing the line.
        drag(dv, 100, 60, 100, 140);
        click(ee, R.id.colour1);
        // colour1 brings the width back to 20 and paints with its 0xAAFFFFFF.
        assertEquals("20", text(ee, R.id.button_brush_width));
        assertEquals(0xAAFFFFFF, dv.getPaint().getColor());

        // a long click edits a swatch's colour
        v(ee, R.id.colour3).performLongClick();
        idle();
        pickColour(-1);
        // The swatch keeps its AA alpha with the picked colour and becomes the paint colour.
        assertEquals(0xAA40FF00, dv.getPaint().getColor());
        done(edit, ee);

        DoodleElement d = (DoodleElement) base(edit, 0);
        // The colour3 swatch is stored at index 2.
        assertEquals("#AA40FF00", d.getColour(2));
        Bitmap saved = d.renderBitmap(240, 240);
        // At (50,100) the line keeps its colour, (100,100) is where the eraser crossed it, and
        // (50,10) is where the undone stroke was.
        assertEquals(0xAACC0000, saved.getPixel(50, 100));
        assertEquals(0, saved.getPixel(100, 100));
        assertEquals(0, saved.getPixel(50, 10));

        // reopened, the doodle is cleared after a confirmation
        drag(v(edit, R.id.element_container_layout), 5, 5, 5, 5);
        ee = follow(edit, EditElement.class);
        // Clearing asks first, and yes() confirms.
        click(ee, R.id.button_doodle_clear);
        yes();
        done(edit, ee);
        assertEquals(0, ((DoodleElement) base(edit, 0)).renderBitmap(240, 240).getPixel(50, 100));
    }

    // ---- switchers

    static final int[] TABS = {R.id.tab_layout_one, R.id.tab_layout_two, R.id.tab_layout_three, R.id.tab_layout_four};
    /**
     * Tab views and their label views, by tab position.
     */
    static final int[] TAB_TEXTS = {R.id.tab_text_one, R.id.tab_text_two, R.id.tab_text_three, R.id.tab_text_four};

    /** The tab labels, then each state's type/condition, the active state and the view shown. */
    static String tabs(EditElement ee) {
        // Only visible tabs are listed, with line breaks in their labels turned into spaces. The
        // last word names the panel shown by probing for a view only that panel has:
        // corners_spinner for a rectangle, centre_checkbox for text.
        StringBuilder r = new StringBuilder();
        for (int k = 0; k < 4; k++)
            if (v(ee, TABS[k]).getVisibility() == View.VISIBLE)
                r.append("[").append(text(ee, TAB_TEXTS[k]).replace("\n", " ")).append("]");
        ZoomElement z = ee.zoomElement;
        for (int k = 1; k <= z.getLastStateIndex(); k++)
            r.append(" ").append(z.getState(k).getType()).append("/").append(z.getState(k).getConditionDescription(ee.getResources()));
        return r.append(" active ").append(z.getActiveIndex()).append(v(ee, R.id.corners_spinner) != null ? " rect"
            : v(ee, R.id.centre_checkbox) != null ? " text" : " other").toString();
    }

    /** Answers the state dialog with a state type and, if given, a name or value. */
    static Dialog state(StateType type, String value) {
        Dialog d = dialog();
        // The type spinner's positions follow the StateType ordinals.
        spin(d, R.id.type_spinner, type.ordinal());
        if (value != null)
            type(d, R.id.value_edit, value);
        return d;
    }

    static void tabMenu(EditElement ee, int tab, int item) {
        // A long click on a tab opens that state's menu.
        v(ee, TABS[tab]).performLongClick();
        idle();
        pick(item);
    }

    @Test
    public void switcherStatesAreAddedDuplicatedMovedDeletedAndConditioned() {
        Edit edit = start();
        EditElement ee = add(edit, ElementType.SWITCHER);
        // A new switcher opens the state dialog straight away for its first state.
        click(state(StateType.TEXT, "one"), R.id.button_done);
        assertEquals("[1 one] TEXT/one active 1 text", tabs(ee));
        // A state added from the menu becomes the active one, and the rectangle panel is shown for
        // it.
        tabMenu(ee, 0, R.string.ml_state_add_new);
        click(state(StateType.RECT, "two"), R.id.button_done);
        assertEquals("[1 one][2 two] TEXT/one RECT/two active 2 rect", tabs(ee));
        // Clicking the first tab makes state 1 active and brings back the text panel.
        click(ee, TABS[0]);
        assertEquals("[1 one][2 two] TEXT/one RECT/two active 1 text", tabs(ee));
        // "Add from this" copies state 2 as state 3, makes it active and opens the dialog, which
        // renames it to three.
        tabMenu(ee, 1, R.string.ml_state_add_from_this);
        assertEquals("[1 one][2 two][3 two] TEXT/one RECT/two RECT/two active 3 rect", tabs(ee));
        click(state(StateType.RECT, "three"), R.id.button_done);
        assertEquals("[1 one][2 two][3 three] TEXT/one RECT/two RECT/three active 3 rect", tabs(ee));
        tabMenu(ee, 2, R.string.ml_state_move_left);
        // Moving state 3 left swaps it with state 2. The moved state stays active, now as number
        // 2.
        assertEquals("[1 one][2 three][3 two] TEXT/one RECT/three RECT/two active 2 rect", tabs(ee));
        tabMenu(ee, 0, R.string.ml_delete);
        // Deleting state 1 renumbers the others, and the new first state is active.
        assertEquals("[1 three][2 two] RECT/three RECT/two active 1 rect", tabs(ee));
        tabMenu(ee, 0, R.string.ml_state_move_right);
        // Moving state 1 right swaps it with state 2, and the moved state stays active at 2.
        assertEquals("[1 two][2 three] RECT/two RECT/three active 2 rect", tabs(ee));
        done(edit, ee);
        ZoomElement sw = edit.layout.getElementAt(0);
        // The base state is the active one, state 2, whose condition description is "three".
        assertEquals("three", sw.getBaseState().getConditionDescription(app.getResources()));

        // the element menu sets the switcher's active state
        longPress(v(edit, R.id.element_container_layout), 5, 5);
        pick(R.string.ml_set_active_state);
        // The seeker counts from zero, so position 0 makes state 1 active.
        seek(v(dialog(), R.id.seeker), 0);
        assertEquals(1, sw.getActiveIndex());
        assertEquals("two", sw.getBaseState().getConditionDescription(app.getResources()));

        // an auto switcher: a default state, then states for wifi on and for a low battery
        ee = add(edit, ElementType.AUTO_SWITCHER);
        Dialog d = state(StateType.BUTTON, null);
        // The first state of an auto switcher is its default and has no condition, so the entity
        // spinner is hidden.
        assertEquals(View.GONE, v(d, R.id.entity_spinner).getVisibility());
        click(d, R.id.button_done);
        tabMenu(ee, 0, R.string.ml_state_add_new);
        d = state(StateType.OVAL, null);
        // Entity 7 with value 1 is saved as "wifi is on", as checked further down.
        spin(d, R.id.entity_spinner, 7);
        spin(d, R.id.value_spinner, 1);
        click(d, R.id.button_done);
        tabMenu(ee, 1, R.string.ml_state_add_new);
        d = state(StateType.RECT, "low");
        // Entity 0 with "less than" is saved as batteryPercent lessThan.
        spin(d, R.id.entity_spinner, 0);
        spin(d, R.id.op_spinner, Operator.LESS_THAN.ordinal());
        click(d, R.id.button_done);
        // "low" is not a whole number, so the dialog stays open with the error toast.
        assertTrue(d.isShowing());
        assertEquals("Error: Condition value must be a whole number, not low.", ShadowToast.getTextOfLatestToast());
        type(d, R.id.value_edit, "20");
        click(d, R.id.button_done);
        assertEquals("[1 Default][2 On][3 less than 20] BUTTON/Default OVAL/On RECT/less than 20 active 3 rect", tabs(ee));

        // a state's condition comes back as stored when edited
        tabMenu(ee, 2, R.string.ml_state_properties);
        // When reopened, the dialog shows the stored operator.
        assertEquals(str(R.string.op_name_less_than), selected(dialog(), R.id.op_spinner));
        type(dialog(), R.id.value_edit, "15");
        click(dialog(), R.id.button_done);
        done(edit, ee);
        ZoomElement auto = edit.layout.getElementAt(1);
        assertEquals("wifi is on", auto.getState(2).getConditions().get(0).toString());
        assertEquals("batteryPercent lessThan 15", auto.getState(3).getConditions().get(0).toString());

        // a wifi state stored with a pattern, as a template made elsewhere may hold it, shows it
        Edit net = start(new Template(new PackedObject(BackgroundTest.template("Net", 2, 2,
            BackgroundTest.auto(0, "Net", "wifi", "matches", "Home.*")))).getElementAt(0));
        // The tap opens the switcher built from the Net template.
        drag(v(net, R.id.element_container_layout), 25, 25, 25, 25);
        // The first state has no condition, so its label is empty; the second shows its pattern
        // condition exactly as stored.
        assertEquals("[1 ][2 matches Home.*] TEXT/ TEXT/matches Home.* active 1 text", tabs(follow(net, EditElement.class)));
    }

    // ---- click actions

    static String action(EditElement ee, int label) {
        // Returns the action text after choosing a label from the action menu. Choices that open a
        // further dialog or picker are answered by the caller.
        click(ee, R.id.button_action);
        pick(label);
        return text(ee, R.id.text_action);
    }

    @Test
    public void everyClickActionTypeIsChosenAndStored() {
        installApp("com.example.clock", "Clock", android.R.drawable.sym_def_app_icon);
        Edit edit = start(rect(0, 0, 60, 60, "Lamp"));
        EditElement ee = add(edit, ElementType.BUTTON);
        // A new button starts out with the click broadcast action.
        assertEquals("Send click broadcast", text(ee, R.id.text_action));
        assertEquals("No action", action(ee, R.string.ml_action_none));
        // "No action" leaves the element with no actions at all.
        assertFalse(ee.zoomElement.getCurrentElement().hasActions());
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

        // a Tasker task: Tasker must be installed and its permission granted
        action(ee, R.string.ml_action_task);
        // While Tasker is not installed and its permission is not granted, nothing is started.
        assertNull(shadowOf(ee).getNextStartedActivity());
        PackageInfo tasker = new PackageInfo();
        tasker.packageName = "net.ixletro.android.tasker";
        tasker.versionCode = 200;
        shadowOf(app.getPackageManager()).installPackage(tasker);
        shadowOf(app.getApplication()).grantPermissions("net.ixletro.android.tasker.PERMISSION_RUN_TASKS");
        action(ee, R.string.ml_action_task);
        // The chosen task's name comes back as the result's data.
        shadowOf(ee).receiveResult(shadowOf(ee).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("Lights off")));
        idle();
        assertEquals("Tasker task\nLights off", text(ee, R.id.text_action));

        // a shortcut from the system's shortcut picker
        action(ee, R.string.ml_action_shortcut);
        Intent shortcuts = shadowOf(ee).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, shortcuts.getAction());
        // The shortcut's EXTRA_SHORTCUT_NAME is what the action then shows.
        shadowOf(ee).receiveResult(shortcuts, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call home")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"))));
        idle();
        assertEquals("Shortcut\nCall home", text(ee, R.id.text_action));

        // an attribute change of another element, edited again after each save
        action(ee, R.string.ml_action_attr);
        EditClickActionAttr attr = follow(ee, EditClickActionAttr.class);
        // Element position 1 is Lamp, format position 2 is Width, and numeric mode 1 is add, so
        // the value 10 shows as +10.
        spin(attr, R.id.element_spinner, 1);
        spin(attr, R.id.text_format_spinner, 2);
        spin(attr, R.id.numeric_mode_spinner, 1);
        type(attr, R.id.value_text, "10");
        click(attr, R.id.button_done);
        back(ee, attr);
        assertEquals("Lamp: Width +10", text(ee, R.id.text_action));
        action(ee, R.string.ml_action_attr);
        attr = follow(ee, EditClickActionAttr.class);
        // Reopening the screen shows every stored choice again.
        assertEquals("Rectangle / Lamp", selected(attr, R.id.element_spinner));
        assertEquals("Width", selected(attr, R.id.text_format_spinner));
        assertEquals(str(R.string.ml_numeric_add), selected(attr, R.id.numeric_mode_spinner));
        assertEquals("10", text(attr, R.id.value_text));
        spin(attr, R.id.text_format_spinner, 1);
        // Visibility, with value position 2 as the toggle.
        spin(attr, R.id.value_spinner, 2);
        click(attr, R.id.button_done);
        back(ee, attr);
        assertEquals("Lamp: Visibility Toggle", text(ee, R.id.text_action));
        action(ee, R.string.ml_action_attr);
        attr = follow(ee, EditClickActionAttr.class);
        assertEquals("Visibility", selected(attr, R.id.text_format_spinner));
        assertEquals(str(R.string.ml_action_boolean_toggle), selected(attr, R.id.value_spinner));
        // Cancelling keeps the toggle action saved just before.
        click(attr, R.id.button_cancel);
        back(ee, attr);

        done(edit, ee);
        // The button is element 1, after Lamp. Its first action holds the target element's name,
        // the attribute key and the value.
        AttributeAction saved = (AttributeAction) base(edit, 1).getAction(0);
        assertEquals("Lamp visibleToggle toggle", saved.getElement() + " " + saved.getAttr() + " " + saved.getValue());
    }
}
