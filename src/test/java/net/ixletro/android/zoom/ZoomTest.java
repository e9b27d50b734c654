/*
 * Drives the app's main screen under Robolectric: each test seeds data.xml, the widget store or
 * the preferences, starts Zoom, then clicks rows, menu ids and dialog buttons and checks the
 * lists, saved files, toasts and started intents. Every helper idles the main looper after it
 * acts, so posted work and dialogs are finished before the next step reads anything. The shared
 * screens field carries each activity on to the one it starts and brings results back. Before each
 * test the SD card is mounted at the app's external files dir, so exports, backups and doodles all
 * land under sd.
 */
package net.ixletro.android.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen, run from the launcher activity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes the room it takes on a device
public class ZoomTest {

    /**
     * Robolectric gives each test a fresh application, so preferences, internal files and
     * package-manager shadows set on it never leak into the next test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new ZoomTest for every test, so this is never shared between tests.
     */
    private final Screens screens = new Screens();
    /**
     * Set in mountSdCard; later checks build their expected paths from it, such as Zoom/templates
     * and Zoom/data.
     */
    private File sd;

    /** The SD card is mounted at the app's external files dir, as a device would report it. */
    @Before
    public void mountSdCard() {
        // This must run before any activity starts, because every expected path under Zoom/ is
        // built from this directory.
        sd = app.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
    }

    /** A home screen whose launcher has a built-in calibration preset (portrait 120,150,0,22). */
    static void installPresetLauncher(Context app) {
        // Only the package and class of the resolved home activity are set; the test expects the
        // preset 120,150,0,22 to come back from these names alone.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher2";
        home.activityInfo.name = "com.android.launcher2.Launcher";
        // Registered for ACTION_MAIN with CATEGORY_HOME, the query that finds the home screen;
        // without it the first start finds no launcher preset.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    @Test
    public void firstStartShowsBothTabsLoadsBuiltinCalibrationAndShowsBasics() {
        // This must come before buildActivity, because the calibration is read while the screen is
        // set up.
        installPresetLauncher(app);

        // setup() runs the screen through create, start and resume; the guide's delay is still
        // pending, so Add is still disabled here.
        Zoom zoom = Robolectric.buildActivity(Zoom.class).setup().get();

        TabHost tabs = zoom.findViewById(R.id.tabhost);
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("Templates", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText());
        assertEquals("Widgets", ((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).getText());
        // Portrait comes first and landscape after the ';'; landscape got no preset, so it falls
        // back to CellInfo's width and height with margins 0,0.
        assertEquals("120,150,0,22;" + CellInfo.getWidth(zoom, true) + "," + CellInfo.getHeight(zoom, true) + ",0,0",
                CellInfo.toPrefsString(zoom));
        assertFalse(zoom.addButton.isEnabled());

        // Two seconds of looper time lets the delayed guide run: it starts HTMLDialog on
        // ug_basics.html, and only then is Add enabled.
        shadowOf(zoom.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent guide = shadowOf(zoom).getNextStartedActivity();
        assertEquals(HTMLDialog.class.getName(), guide.getComponent().getClassName());
        assertEquals("ug_basics.html", guide.getStringExtra("url"));
        assertTrue(zoom.addButton.isEnabled());
    }

    @Test
    public void firstStartTakesTheDevicesOwnPresetAndMayBeLeftBeforeTheGuide() {
        // a Nexus S has its own preset (portrait margins 0,12) beside the one for its launcher
        installPresetLauncher(app);
        // Set before setup so that the first start sees the model; the model's margins 0,12
        // replace the launcher's 0,22.
        ShadowBuild.setModel("Nexus S");
        ActivityController<Zoom> c = Robolectric.buildActivity(Zoom.class).setup();
        // split(";")[0] keeps only the portrait part.
        assertEquals("120,150,0,12", CellInfo.toPrefsString(app).split(";")[0]);

        // the user leaves at once; the screen is gone (collected) when the delay ends
        ZoomHandler timers = (ZoomHandler) c.get().delayHandler;
        // The screen is destroyed before the 2 s delay ends, so the guide message is still queued
        // in timers.
        c.pause().stop().destroy();
        // zoomRef is cleared by hand, as garbage collection would clear it; the queued message
        // must then find no screen and start nothing.
        timers.zoomRef.clear();
        // Idled on the application's looper because the activity is gone; the application shadow
        // then shows that no guide was started.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void addOpensTheEditorAndTheSavedTemplateIsListed() {
        Zoom zoom = start();
        zoom.addButton.performClick();
        // no calibration yet: the prompt's "Later" goes on to a new template
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is "Later": it skips calibration and goes on to a new template.
        click(prompt, DialogInterface.BUTTON_NEUTRAL);
        Edit edit = screens.follow(zoom, Edit.class);
        // Mode 0 is the template mode (a placed widget gets 2); a new template carries no layout
        // extra.
        assertEquals(0, edit.getIntent().getIntExtra("mode", -1));
        assertFalse(edit.getIntent().hasExtra("layout"));

        // a new template opens on its properties first; back in the editor, the canvas is 3x2
        EditProperties props = screens.follow(edit, EditProperties.class);
        ((TextView) props.findViewById(R.id.name)).setText("Weather");
        ((Spinner) props.findViewById(R.id.cells_wide_spinner)).setSelection(2);
        ((Spinner) props.findViewById(R.id.cells_high_spinner)).setSelection(1);
        // Finishing the properties screen hands its result to the editor, which applies the name
        // and the 3x2 size.
        screens.done(edit, props);
        // Lets the editor lay the canvas out again before it is measured.
        EditTest.idle();
        assertEquals("Edit template: Weather", edit.getTitle().toString());
        View canvas = edit.findViewById(R.id.widget_root_layout);
        // Compares aspect ratios, not pixels: whatever scale the editor fits the canvas to, width
        // over height must match three cells' width over two cells' height within 0.02.
        assertEquals((float) CellInfo.getCellWidth(edit, 3, false) / CellInfo.getCellHeight(edit, 2, false),
                (float) canvas.getWidth() / canvas.getHeight(), 0.02f);

        // a long press on empty space adds an element there
        View elements = edit.findViewById(R.id.element_container_layout);
        // The order matters: names are numbered per type, which gives Rectangle1 and Text1 in the
        // saved template.
        ElementType[] types = {ElementType.RECT, ElementType.TEXT};
        for (int i = 0; i < types.length; i++) {
            // Presses at 1/4 and then 3/4 of the width, at 1/3 of the height, so the two elements
            // land on separate empty spots.
            EditTest.longPress(elements, canvas.getWidth() * (1 + 2 * i) / 4, canvas.getHeight() / 3);
            // Chooses the type by its shown name in the chooser that the long press opens.
            EditTest.pick(ZoomElement.getTypeName(app.getResources(), types[i]));
            EditElement element = screens.follow(edit, EditElement.class);
            screens.done(edit, element);
        }
        // The editor's Done saves, and data.xml is written by the time importFromDevice below
        // reads it.
        screens.done(zoom, edit);
        assertEquals("Weather", listNames(zoom.templateList));
        LayoutStore saved = new LayoutStore();
        // Reads the internal data.xml back; true means it parsed.
        assertTrue(saved.importFromDevice(app, "data.xml"));
        Template weather = (Template) saved.getLayouts().get(0);
        // One joined string, so a failure shows the name, the size and both element names at once.
        assertEquals("Weather 3x2 Rectangle1 Text1", weather.getName() + " " + weather.getCellsWide() + "x" + weather.getCellsHigh()
                + " " + weather.getElementAt(0).getName() + " " + weather.getElementAt(1).getName());
    }

    @Test
    public void clickEditsATemplateAndSavingReplacesIt() {
        // The list starts sorted by size: the 1x1 Battery comes before the 2x1 Clock, so position
        // 1 is Clock.
        Zoom zoom = start(template("Clock", 2, 1), template("Battery", 1, 1));
        zoom.templateList.performItemClick(null, 1, 1); // sorted by size: Battery, Clock
        Edit editor = screens.follow(zoom, Edit.class);
        assertEquals("Edit template: Clock", editor.getTitle().toString());
        // "ln" holds the names of the other templates, without the one being edited.
        assertEquals("[Battery]", editor.getIntent().getStringArrayListExtra("ln").toString());

        // renamed in its properties, the template is saved by the editor's Done
        EditProperties props = screens.properties(editor);
        ((TextView) props.findViewById(R.id.name)).setText("Clock2");
        screens.done(editor, props);
        // Saving replaces the old template instead of adding one: the list still has two names,
        // and data.xml no longer holds Clock.
        screens.done(zoom, editor);
        assertEquals("Battery,Clock2", listNames(zoom.templateList));
        assertFalse(readData().contains("<name>Clock</name>"));
    }

    @Test
    public void longClickCopiesExportsAndDeletesATemplate() {
        Zoom zoom = start(template("Clock", 2, 1));
        // Copy: the editor opens on a copy under a new name, and its save is added
        longClick(zoom.templateList, 0);
        // The actions dialog of a row; as used below, 0 is Copy, 1 Delete and 2 Export.
        ShadowAlertDialog actions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(zoom.getString(R.string.dt_template_actions), actions.getTitle());
        actions.clickOnItem(0);
        Edit copy = screens.follow(zoom, Edit.class);
        // The copy takes the next numbered name, Clock1.
        assertEquals("Edit template: Clock1", copy.getTitle().toString());
        screens.done(zoom, copy);
        assertEquals("Clock,Clock1", listNames(zoom.templateList));

        // Export to the clipboard and to <sd>/Zoom/templates
        longClick(zoom.templateList, 0);
        // Export opens a second chooser: 0 sends to the clipboard, 1 writes a file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String xml = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        // The export is a Template class element with an empty index; it keeps the name and the
        // cell data and has no id.
        assertTrue(xml, xml.startsWith("<class name=\"Template\" index=\"\">") && xml.contains("<name>Clock</name>"));
        assertTrue(xml.contains("<cellData>") && !xml.contains("<id>"));
        longClick(zoom.templateList, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The file is named after the template with .ztl.xml and holds exactly the clipboard text.
        assertEquals(xml, FileUtils.readFile(new File(sd, "Zoom/templates/Clock.ztl.xml")));

        // Delete, after the confirmation
        longClick(zoom.templateList, 1);
        // Row 1 is Clock1; Delete asks first, and only the positive button removes it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Clock", listNames(zoom.templateList));
        // Back saves the list and leaves
        zoom.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(zoom.isFinishing());
        assertFalse(readData().contains("<name>Clock1</name>"));
    }

    @Test
    public void eachBuiltinExampleOpensInTheEditorAsANewTemplate() {
        Zoom zoom = start(template("Time tabs", 2, 1));
        // Asset names in the order of the examples chooser, so index i is both the item clicked
        // and the asset compared.
        String[] files = { "appgrid", "btbutton", "doodlebattery", "timetabs", "webscroller", "wifibutton" };
        Template example = null;
        for (int i = 0; i < files.length; i++) {
            // Menu id 14 opens the examples chooser.
            menu(zoom, 14);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            // the first pick of each shows its warning tip
            assertTrue(dialogText().contains(app.getString(Template.getExampleNameRes(i))));
            Edit editor = screens.follow(zoom, Edit.class);
            // Kept after the loop, for the final list check.
            example = editor.layout;
            String asset = PackedObject.fromAssetFile(app.getResources(), "templates/" + files[i] + ".xml").getString("name");
            // Example 3 has the same name, "Time tabs", as the template already saved, so it comes
            // in as Time tabs1; the others keep their asset names.
            assertEquals(i == 3 ? "Time tabs1" : asset, example.getName());
            assertTrue(example.getElementCount() > 0);
            List<String> doodles = new ArrayList<>();
            example.collectDoodleData(doodles);
            // Only doodlebattery (i == 2) carries a doodle, and its file must arrive in the doodle
            // dir with content.
            assertEquals(i == 2 ? 1 : 0, doodles.size());
            for (String doodle : doodles) // copied from assets/doodles
                assertTrue(new File(DoodleElement.getDoodleDir(), doodle).length() > 0);
            // the last is saved, the others cancelled
            if (i < files.length - 1) {
                // Cancel and then back, so nothing is added for the first five examples.
                editor.findViewById(R.id.button_cancel).performClick();
                screens.back(zoom, editor);
            } else
                screens.done(zoom, editor);
        }
        // The saved last example is 1x1 and Time tabs is 2x1, so the size order puts the example
        // first.
        assertEquals(example.getName() + ",Time tabs", listNames(zoom.templateList)); // 1x1 first
    }

    @Test
    public void importPicksAZtlFileAndAddsItUnderAUniqueName() {
        Zoom zoom = start(template("Clock", 2, 1));
        File dir = FileUtils.getZoomDir("templates", false);
        // Sets the cell data that toConfig writes into each file below.
        Template.setCellData(CellInfo.toPrefsString(app));
        // Four files: a good one, a truncated one, one with an empty name and one text file.
        FileUtils.writeFileText(template("Clock", 1, 1).toConfig(1).toXmlString(), new File(dir, "clock.ztl.xml"), false);
        FileUtils.writeFileText("<class name=", new File(dir, "damaged.ztl.xml"), false);
        FileUtils.writeFileText(template("", 1, 1).toConfig(1).toXmlString(), new File(dir, "noname.ztl.xml"), false);
        FileUtils.writeFileText("notes", new File(dir, "notes.txt"), false);
        String noName = zoom.getString(R.string.word_error) + ": " + zoom.getString(R.string.f_import_no_name) + ".";

        // a file without a template name is refused, and so is a damaged one
        GridView grid = pickFrom(zoom);
        // 3, not 4: notes.txt is not listed.
        assertEquals(3, grid.getCount());
        // The grid is in name order: 0 clock, 1 damaged, 2 noname.
        grid.performItemClick(null, 2, 2);
        // The toast appears only after the looper runs.
        shadowOf(zoom.getMainLooper()).idle();
        assertEquals(noName, ShadowToast.getTextOfLatestToast());
        pickFrom(zoom).performItemClick(null, 1, 1);
        shadowOf(zoom.getMainLooper()).idle();
        // A damaged file gets the same no-name error as an empty name.
        assertEquals(noName, ShadowToast.getTextOfLatestToast());
        assertEquals("Clock", listNames(zoom.templateList));

        // The good file is also named Clock, so it comes in as Clock1; being 1x1, it sorts before
        // the 2x1 Clock.
        pickFrom(zoom).performItemClick(null, 0, 0);
        shadowOf(zoom.getMainLooper()).idle();
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertEquals("Clock1,Clock", listNames(zoom.templateList));
        assertTrue(readData().contains("<name>Clock1</name>"));
    }

    @Test
    public void backupDeleteAllAndRestoreTheTemplates() {
        Zoom zoom = start(template("Clock", 2, 1), template("Battery", 1, 1));
        // Restore (2) with no backup yet: userbackup.xml is missing, so it warns and leaves the
        // list alone.
        templateData(zoom, 2); // restore with no backup yet
        assertEquals("Warning: could not read the data file.", ShadowToast.getTextOfLatestToast());
        assertEquals("Battery,Clock", listNames(zoom.templateList));

        // Backup (1) writes Zoom/data/userbackup.xml, including the cell data.
        templateData(zoom, 1);
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        String backup = FileUtils.readFile(new File(sd, "Zoom/data/userbackup.xml"));
        assertTrue(backup.contains("<name>Battery</name>") && backup.contains("<cellData>"));

        // Delete all (0) empties both the list and data.xml, and the hint for a new template
        // shows.
        templateData(zoom, 0);
        assertEquals("", listNames(zoom.templateList));
        assertFalse(readData().contains("<name>"));
        assertEquals(View.VISIBLE, zoom.findViewById(R.id.hint_new_template).getVisibility());

        // Restore now reads the backup back into both the list and data.xml.
        templateData(zoom, 2);
        assertEquals("Templates restored.", ShadowToast.getTextOfLatestToast());
        assertEquals("Battery,Clock", listNames(zoom.templateList));
        assertTrue(readData().contains("<name>Battery</name>"));
    }

    @Test
    public void sortOrdersBothListsAndIsKept() {
        // Two placed widgets, so the check can show that the Widgets list follows the same sort.
        placeWidget(41, template("x.w", 1, 1));
        placeWidget(42, template("W.w", 2, 1));
        Zoom zoom = start(template("b", 2, 1), template("A", 1, 2), template("c", 1, 1));
        assertEquals("c,A,b", listNames(zoom.templateList)); // by size at first
        View row = zoom.templateList.getChildAt(0);
        assertEquals("c", ((TextView) row.findViewById(R.id.text)).getText());
        assertEquals("1x1", ((TextView) row.findViewById(R.id.size_text)).getText().toString());
        // The alphabetical sort ignores case: A, b, c, and W.w before x.w.
        sort(zoom, 0);
        assertEquals("A,b,c", listNames(zoom.templateList));
        assertEquals("W.w,x.w", listNames(zoom.widgetList));
        sort(zoom, 1);
        assertEquals("b,A,c", listNames(zoom.templateList)); // in creation order
        // Size order again: c (1x1), A (1x2), b (2x1); for widgets, the 1x1 x.w comes before the
        // 2x1 W.w.
        sort(zoom, 2);
        assertEquals("c,A,b", listNames(zoom.templateList));
        assertEquals("x.w,W.w", listNames(zoom.widgetList));

        sort(zoom, 0);
        // A new screen started after the alphabetical choice lists alphabetically, so the choice
        // is stored and not only held by the old screen.
        Zoom again = Robolectric.buildActivity(Zoom.class).setup().get();
        assertEquals("A,b,c", listNames(again.templateList));
    }

    @Test
    public void preferencesTakeEffectWhereTheCodeReadsThem() {
        Zoom zoom = start();
        // Menu id 4 starts the preferences for a result, with request code 2.
        menu(zoom, 4);
        ShadowActivity.IntentForResult open = shadowOf(zoom).getNextStartedActivityForResult();
        assertEquals(2, open.requestCode);
        // Prefs is built from the exact intent that Zoom sent.
        Prefs prefs = Robolectric.buildActivity(Prefs.class, open.intent).setup().get();
        shadowOf(prefs.getMainLooper()).idle();
        for (String key : new String[] { "pk_le", "pk_service", "pk_te", "pk_hap" })
            clickPreference(prefs, key); // the first two on, the others off
        choosePreference(prefs, "pk_orientation", 2); // landscape
        choosePreference(prefs, "pk_wallpaper", 1); // black
        choosePreference(prefs, "pk_max_downloads", 2); // 3
        choosePreference(prefs, "pk_sizes", 0); // 1x1 off
        // pk_sizes takes several choices and commits only on the positive button.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        // With pk_le on, debug lines reach the log, with "#Zoom: " before the message.
        AppLog.debug("Zoom", "logging on");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("#Zoom: logging on")));
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // With pk_service on, the service keeps running after run().
        service.run();
        assertFalse(shadowOf(service).isStoppedBySelf());
        // With pk_te off, showTip returns false.
        assertFalse(TipCounter.showTip(app, 0, R.string.tip_widget_menu, 1));
        menu(zoom, 20); // the file picker of import
        // Menu id 20 opens the import picker; its saved state "hf" is false after these changes.
        assertFalse(((FileSelectDialog) ShadowDialog.getLatestDialog()).onSaveInstanceState().getBoolean("hf"));
        Edit editor = Robolectric.buildActivity(Edit.class, new Intent(app, Edit.class)
                .putExtra("layout", template("Clock", 2, 1).toConfig(0).getBundle())).setup().get();
        // The landscape choice is applied by the editor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        // The black wallpaper choice means there is no wallpaper drawable.
        assertNull(BitmapHelper.getWallpaperDrawable(app));
        // Choice 2 of pk_max_downloads stores 3.
        assertEquals(3, Prefs.getInt(app, "pk_max_downloads"));
        // Turning 1x1 off disables the 1x1 widget provider component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, MyAppWidgetProviderOneByOne.class)));
        EditProperties properties = Robolectric.buildActivity(EditProperties.class, new Intent(app, EditProperties.class)
                .putExtra("element", template("Clock", 1, 1).toConfig(0).getBundle())).setup().get();
        shadowOf(properties.getMainLooper()).idle();
        // A 1x1 template shows the warning icon in its properties, because 1x1 is now off.
        assertEquals(View.VISIBLE, properties.findViewById(R.id.icon_warning).getVisibility());
    }

    @Test
    public void preferenceDefaultsHoldBeforeThePreferencesAreOpened() {
        // pk_hap reads true before any preference screen has written it.
        assertTrue(Prefs.getBoolean(app, "pk_hap"));
        assertTrue(TipCounter.showTip(app, 0, R.string.tip_widget_menu, 1));
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        service.run();
        // By default the service stops itself after run().
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(2, Prefs.getInt(app, "pk_max_downloads"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, Prefs.getScreenOrientation(app));
        assertNotNull(BitmapHelper.getWallpaperDrawable(app));
        List<Integer> wides = new ArrayList<>(), highs = new ArrayList<>();
        Prefs.addCellSizes(app, wides, highs);
        // 17 width entries by default; the last pair is 8 by 8.
        assertEquals(17, wides.size());
        assertEquals(8, (int) wides.get(16));
        assertEquals(8, (int) highs.get(16));
        EditProperties properties = Robolectric.buildActivity(EditProperties.class, new Intent(app, EditProperties.class)
                .putExtra("element", template("Clock", 1, 1).toConfig(0).getBundle())).setup().get();
        shadowOf(properties.getMainLooper()).idle();
        // With 1x1 on by default, a 1x1 template shows no warning.
        assertEquals(View.GONE, properties.findViewById(R.id.icon_warning).getVisibility());
    }

    @Test
    public void infoPagesDeviceInfoAndReleaseNotes() {
        Zoom zoom = start();
        // Menu ids paired with their pages; ids below 8 open an HTMLDialog, 8 and above the full
        // HTMLView.
        int[] items = { 5, 6, 7, 8, 19 };
        String[] pages = { "about.html", "credits.html", "licences.html", "ug_index.html", "support.html" };
        for (int i = 0; i < items.length; i++) {
            menu(zoom, items[i]);
            Intent doc = shadowOf(zoom).getNextStartedActivity();
            assertEquals(pages[i], doc.getStringExtra("url"));
            assertEquals((items[i] < 8 ? HTMLDialog.class : HTMLView.class).getName(), doc.getComponent().getClassName());
            // Every page loads from the English asset folder.
            HTMLView view = Robolectric.buildActivity(HTMLView.class, doc).setup().get();
            assertEquals("file:///android_asset/en/" + pages[i], shadowOf(view.webView).getLastLoadedUrl());
        }
        // a web link on a page goes to the browser; Done closes the page
        HTMLView view = Robolectric.buildActivity(HTMLDialog.class,
                new Intent(app, HTMLDialog.class).putExtra("url", "support.html")).setup().get();
        // true means the WebView does not load the link itself; the page starts an ACTION_VIEW for
        // it instead.
        assertTrue(shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, "http://app.example/"));
        assertEquals("http://app.example/", shadowOf(view).getNextStartedActivity().getDataString());
        view.findViewById(R.id.button_done).performClick();
        assertTrue(view.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());

        menu(zoom, 9);
        // Device info includes the model and the calibration string.
        assertTrue(dialogText(), dialogText().contains(android.os.Build.MODEL) && dialogText().contains(CellInfo.toPrefsString(app)));
        menu(zoom, 10);
        Intent notes = shadowOf(zoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, notes.getAction());
        // Release notes open in the browser, not in an app page.
        assertEquals("http://app.example/changes/index.html", notes.getDataString());
    }

    @Test
    public void moreMenuEmailsCellInfoAndCleansCacheAndDoodles() {
        // Two plain templates; at the end each is expected to hold one doodle, one saved as a
        // template and one as a placed widget.
        Template doodled = new Template(app, 2);
        Template widget = new Template(app, 2);
        placeWidget(41, widget);
        Zoom zoom = start(doodled);
        // email only once the cell is locked
        zoom.openOptionsMenu();
        // Item 11, email, is missing while the cell is not locked.
        assertNull(shadowOf(zoom).getOptionsMenu().findItem(11));
        zoom.closeOptionsMenu();
        CellInfo.setCellLocked(app, true);
        menu(zoom, 11);
        Intent mail = shadowOf(zoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(CellInfo.toPrefsString(app)));

        // Each dir gets a .nomedia marker and a file dated 5 s back; the clean deletes only the
        // three old files, and .nomedia stays.
        for (String dir : new String[] { "cache", "tmp", "downloads" }) {
            FileUtils.writeFileText("x", new File(FileUtils.getZoomDir(dir, false), ".nomedia"), false);
            File old = new File(FileUtils.getZoomDir(dir, false), "old");
            FileUtils.writeFileText("x", old, false);
            old.setLastModified(System.currentTimeMillis() - 5000);
        }
        // Menu id 13 cleans the cache, tmp and downloads dirs.
        menu(zoom, 13);
        assertEquals("Files deleted: 3.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(sd, "Zoom/cache/.nomedia").exists());

        File stray = new File(DoodleElement.getDoodleDir(), "stray.bmp");
        FileUtils.writeFileText("x", stray, false);
        // Menu id 15 deletes doodle files that no template or widget uses: the stray one goes (1
        // deleted), and the two in use stay.
        menu(zoom, 15);
        assertEquals("Files deleted: 1.", ShadowToast.getTextOfLatestToast());
        assertFalse(stray.exists());
        List<String> kept = new ArrayList<>();
        doodled.collectDoodleData(kept);
        widget.collectDoodleData(kept);
        assertEquals(2, kept.size());
        for (String name : kept)
            assertTrue(new File(DoodleElement.getDoodleDir(), name).exists());
    }

    @Test
    public void widgetsTabEditsCopiesAndDeletesAPlacedWidget() {
        int id = placeWidget(41, template("Clock.w", 2, 1));
        // A stored "LT" of 1 makes the screen open on the Widgets tab.
        Utils.getStatePrefs(app).edit().putInt("LT", 1).commit(); // the tab last used
        Zoom zoom = start();
        // the menu follows the tab: All templates is there on the Templates tab only
        for (int tab : new int[] {0, 1}) {
            zoom.tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
            shadowOf(zoom.getMainLooper()).idle();
            // Item 0 is in the menu only while tab 0 is shown.
            assertEquals(tab == 0, shadowOf(zoom).getOptionsMenu().findItem(0) != null);
        }
        // Add is hidden on the Widgets tab.
        assertEquals(View.GONE, zoom.addButton.getVisibility());
        assertEquals("Clock.w", listNames(zoom.widgetList));

        // edit: the editor opens in widget mode, and its result is stored for that widget
        zoom.widgetList.performItemClick(null, 0, 0);
        Edit editor = screens.follow(zoom, Edit.class);
        // Mode 2 is used for a placed widget, and the layout keeps the widget's id.
        assertEquals(2, editor.getIntent().getIntExtra("mode", -1));
        assertEquals(id, editor.layout.getId());
        EditProperties props = screens.properties(editor);
        ((TextView) props.findViewById(R.id.back_colour)).setText("#FF0000FF");
        screens.done(editor, props);
        screens.done(zoom, editor);
        // The edited colour is stored under the widget's id.
        assertEquals("#FF0000FF", WidgetStore.loadLayout(app, id).getBackColour());

        // copy to a template: a new template, saved from the editor
        longClick(zoom.widgetList, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Edit copy = screens.follow(zoom, Edit.class);
        // The copy goes out as a new template: mode 0 and id -1.
        assertEquals(0, copy.getIntent().getIntExtra("mode", -1));
        assertEquals(-1, copy.layout.getId());
        screens.done(zoom, copy);
        assertEquals("Clock.w", listNames(zoom.templateList));

        // delete, after the confirmation
        longClick(zoom.widgetList, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", listNames(zoom.widgetList));
        // Delete also removes the stored layout.
        assertNull(WidgetStore.loadLayout(app, id));
    }

    // ---------------------------------------------------------------------------------------

    private static Template template(String name, int w, int h) {
        // Built from the resources alone, with only the name and size set; callers add an id where
        // they need one.
        Template t = new Template(RuntimeEnvironment.getApplication().getResources());
        t.setName(name);
        t.setCells(w, h);
        return t;
    }

    /** Clicks a preference's row in the preference screen's list. */
    private static void clickPreference(Prefs prefs, String key) {
        // Clicks every row with this key, passing the row's own view as the list would.
        ListView list = prefs.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Opens a list preference's dialog and clicks one of its choices. */
    private static void choosePreference(Prefs prefs, String key, int choice) {
        clickPreference(prefs, key);
        // Idled on both sides: the choice dialog appears after the row click, and the choice is
        // stored after clickOnItem.
        shadowOf(prefs.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        shadowOf(prefs.getMainLooper()).idle();
    }

    /** A widget on the home screen, stored as its configure activity stores it. */
    private int placeWidget(int id, Template t) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        // Every placed widget is bound to the 2x1 provider, whatever its template's size.
        info.provider = new ComponentName(app, MyAppWidgetProviderTwoByOne.class);
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
        t.setId(id);
        // Stored under the same id that the widget manager now reports as bound.
        WidgetStore.saveLayout(app, t);
        return id;
    }

    /** Starts the main screen, not for the first time, with these templates in data.xml. */
    private Zoom start(Template... templates) {
        // This "lv" value marks a start that is not the first, so no first-start guide is posted.
        Utils.getStatePrefs(app).edit().putString("lv", "XXXVERSION_HEREXXX").commit();
        LayoutStore store = new LayoutStore();
        for (Template t : templates)
            store.addLayout(t);
        // Written before launch, because Zoom reads data.xml when it starts.
        store.exportToDevice(app, "data.xml");
        Zoom zoom = screens.launch(Zoom.class, new Intent(app, Zoom.class));
        // Idled so that both lists are filled before the test reads them.
        shadowOf(zoom.getMainLooper()).idle();
        return zoom;
    }

    private String readData() {
        return FileUtils.readInternalText(app, "data.xml");
    }

    private static String listNames(ListView list) {
        // Joins the names in adapter order with commas; an empty list gives "".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            b.append(i == 0 ? "" : ",").append(((Template) list.getAdapter().getItem(i)).getName());
        return b.toString();
    }

    /** Sort menu: 0 alphabetical, 1 creation, 2 size. */
    private static void sort(Zoom zoom, int choice) {
        menu(zoom, 12);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    /** Templates menu: 0 delete all, 1 backup, 2 restore; each is confirmed. */
    private static void templateData(Zoom zoom, int choice) {
        menu(zoom, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        // Each choice is confirmed with the positive button.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static GridView pickFrom(Zoom zoom) {
        menu(zoom, 20);
        // The grid of the import picker that menu id 20 opens.
        return ShadowDialog.getLatestDialog().findViewById(R.id.grid);
    }

    private static String dialogText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text)).getText().toString();
    }

    private static void longClick(ListView list, int position) {
        // Calls the listener directly; a false return (not handled) fails the test.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position, position));
        shadowOf(list.getContext().getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int button) {
        // getButton returns a button only once the dialog is shown, which getLatestAlertDialog
        // implies.
        dialog.getButton(button).performClick();
        shadowOf(dialog.getContext().getMainLooper()).idle();
    }

    private static void menu(Zoom zoom, int id) {
        zoom.openOptionsMenu();
        // performIdentifierAction returns false when the id is not in the current menu, so
        // clicking a hidden item fails the test.
        assertTrue(shadowOf(zoom).getOptionsMenu().performIdentifierAction(id, 0));
        shadowOf(zoom.getMainLooper()).idle();
    }
}
