/*
 * Checks the storage rules behind the main screen, using LayoutStore, Template and PackedObject.
 * Each test starts from fresh stores, with external storage mounted over the app's files directory
 * and Template's static cell data cleared, so nothing carries over between tests. Templates go out
 * to XML and to bundles and come back, names and sizes are looked up, and backups are written and
 * then restored under a new calibration. LayoutListAdapter's orders are checked last.
 */
package net.ixletro.android.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The rules the main screen rests on: the template XML form, unique names, the backup file
 * and the list orders.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountSdCard() {
        // Backups go under external storage, so its state is set to mounted and its directory
        // pointed at a folder the test can write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath());
        // Cell data is static and would otherwise carry over from an earlier test.
        Template.setCellData(null);
    }

    /**
     * A template made from resources, then named and sized as w cells wide by h cells high.
     */
    private static Template template(String name, int w, int h) {
        Template t = new Template(RuntimeEnvironment.getApplication().getResources());
        t.setName(name);
        t.setCells(w, h);
        return t;
    }

    @Test
    public void templatesSurviveTheXmlAndBundleForms() throws Exception {
        // Every bundled template must have elements and must give the same XML whether it is read
        // back from that XML or from its bundle.
        for (String file : app.getAssets().list("templates")) {
            Template t = new Template(PackedObject.fromAssetFile(app.getResources(), "templates/" + file));
            assertTrue(file, t.getElementCount() > 0);
            PackedObject packed = t.toConfig(0);
            String xml = packed.toXmlString();
            assertEquals(file, xml, packed.toXmlString()); // serialising leaves the object as it was
            // The parse error is a static flag, so it is cleared before the parse whose result is
            // compared.
            PackedObject.clearParseError();
            assertEquals(file, xml, new Template(new PackedObject(xml)).toConfig(0).toXmlString());
            assertEquals(file, xml, new Template(new PackedObject(t.toConfig(0).getBundle())).toConfig(0).toXmlString());
        }
        // Markup characters in a name are escaped when written and restored when read.
        Template odd = template("Tom & <Jerry>", 1, 1);
        String xml = odd.toConfig(0).toXmlString();
        assertTrue(xml, xml.contains("<name>Tom &amp; &lt;Jerry&gt;</name>"));
        assertEquals("Tom & <Jerry>", new Template(new PackedObject(xml)).getName());

        // damaged text gives an empty object and a parse error; each parse starts without one
        assertTrue(new PackedObject("<class name=\"Template\" index=\"\"><name>x</nam").getBundle().isEmpty());
        assertTrue(PackedObject.hasParseError());
        PackedObject.clearParseError();
        assertEquals("x", new PackedObject(odd.toConfig(0).toXmlString().replace("Tom &amp; &lt;Jerry&gt;", "x")).getString("name"));
    }

    @Test
    public void namesAreMadeUniqueAndLookedUpByName() {
        LayoutStore store = new LayoutStore();
        assertEquals("Clock", store.uniqueName("Clock"));
        store.addLayout(template("Clock", 1, 1));
        store.addLayout(template("Clock1", 2, 1));
        store.addLayout(template("Battery", 2, 1));
        // With "Clock" and "Clock1" taken, the expected name is "Clock12", not "Clock2".
        assertEquals("Clock12", store.uniqueName("Clock"));
        // Lookup is by exact, case-sensitive name, and gives -1 when the name is absent.
        assertEquals(1, store.indexOfLayout("Clock1"));
        assertEquals(-1, store.indexOfLayout("clock"));
        // The named template is left out, and -1, -1 accepts any size; asking for 2 by 1 also
        // drops "Clock", which is 1 by 1.
        assertEquals("[Clock1, Battery]", store.findLayoutNames("Clock", -1, -1).toString());
        assertEquals("[Battery]", store.findLayoutNames("Clock1", 2, 1).toString());
    }

    @Test
    public void backupRestoresRescaledToTheNewCalibrationAndAFailedRestoreKeepsTheTemplates() throws Exception {
        LayoutStore store = new LayoutStore();
        store.addLayout(new Template(PackedObject.fromAssetFile(app.getResources(), "templates/appgrid.xml")));
        store.getLayout(0).setId(7);
        store.addLayout(template("Clock", 2, 1));
        // The backup records the calibration it was made under, portrait before the ";" and
        // landscape after it.
        assertTrue(store.exportLayout("userbackup.xml", 1, "100,100,0,0;100,100,0,0"));

        // restored on a device whose portrait cells are twice as wide and landscape cells three times as high
        LayoutStore restored = new LayoutStore();
        restored.addLayout(template("Gone", 1, 1));
        // Only the two backed-up templates remain, so "Gone" is dropped; positions scale by new
        // over old cell size, 200/100 for portrait x and 300/100 for landscape y, and the widget
        // id becomes -1.
        assertTrue(restored.importFromSD("userbackup.xml", true, "200,100,0,0;100,300,0,0"));
        assertEquals(2, restored.getLayouts().size());
        Template grid = restored.getLayout(0);
        assertEquals(-1, grid.getId());
        ZoomElement first = grid.getElementAt(0), original = store.getLayout(0).getElementAt(0);
        assertEquals(original.getX(false) * 2, first.getX(false));
        assertEquals(original.getY(false), first.getY(false));
        assertEquals(original.getX(true), first.getX(true));
        assertEquals(original.getY(true) * 3, first.getY(true));

        // a missing or damaged backup is an error and changes nothing
        File backup = new File(FileUtils.getZoomDir("data", false), "userbackup.xml");
        assertTrue(backup.delete());
        assertFalse(restored.importFromSD("userbackup.xml", true, null));
        // With the flag false, the missing file is not reported as a failure.
        assertTrue(restored.importFromSD("userbackup.xml", false, null));
        FileUtils.writeFileText("<class name=\"Zoom\" index=\"\"><layout0", backup, false);
        // A damaged file fails and leaves the two loaded templates in place.
        assertFalse(restored.importFromSD("userbackup.xml", true, null));
        assertEquals(2, restored.getLayouts().size());

        // data.xml keeps every template and its id; an unreadable one gives an empty store
        assertTrue(store.exportToDevice(app, "data.xml"));
        LayoutStore reread = new LayoutStore();
        assertTrue(reread.importFromDevice(app, "data.xml"));
        assertEquals(2, reread.getLayouts().size());
        assertEquals(7, reread.getLayout(0).getId());
        assertFalse(reread.importFromDevice(app, "missing.xml"));
        assertTrue(reread.getLayouts().isEmpty());
    }

    @Test
    public void listsSortByNameSizeOrCreationWithTheNewEntryFirst() {
        LayoutStore store = new LayoutStore();
        for (Template t : new Template[] { template("b", 2, 1), template("C", 1, 2), template("a", 2, 1), template("d", 1, 1) })
            store.addLayout(t);
        // The store's four templates plus a new-template entry for a 3 by 3 widget.
        List<Template> withNew = store.layoutsWithNew(3, 3, app.getResources());
        // Mode 0 sorts by name ignoring case and mode 1 puts the newest first. Mode 2 sorts by
        // cell area, largest first, with ties in added order: b, C and a each cover two cells and
        // d covers one.
        assertEquals("New template,a,b,C,d", names(new LayoutListAdapter(app, 0, true, 0, withNew)));
        assertEquals("New template,d,C,a,b", names(new LayoutListAdapter(app, 1, true, 0, withNew)));
        assertEquals("New template,b,C,a,d", names(new LayoutListAdapter(app, 2, true, 0, withNew)));
        // the main screen's lists have no new entry
        assertEquals("d,C,a,b,New template", names(new LayoutListAdapter(app, 1, false, 0, withNew)));
        assertEquals("b,C,a,d", names(new LayoutListAdapter(app, 2, false, 0, store.getLayouts())));
    }

    /**
     * Names in adapter order, separated by commas.
     */
    private static String names(LayoutListAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            b.append(i == 0 ? "" : ",").append(adapter.getLayout(i).getName());
        return b.toString();
    }
}
