/*
 * Covers icon packs from discovery through to a drawn widget. imageSelectShowingPacks clears
 * IpackUtils' static pack list and pending flag, sends the pack query and lets the looper deliver
 * it, then opens ImageSelect at its pack list. The first test picks an icon from the app's own
 * pack and follows the returned URI into a stored template, then checks that UpdateService draws
 * the matching resource. The second answers the query with outside packs and checks which packs
 * are listed, what the picker intent looks like and how ipack URIs convert.
 */
package net.ixletro.android.zoom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Icon packs found by the QUERY_PACKS broadcast, the app's own picker, the ipack image.
 */
@RunWith(RobolectricTestRunner.class)
public class IconPackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ownPackPickedIconBecomesIpackImageThatTheWidgetDraws() throws Exception {
        ImageSelect select = imageSelectShowingPacks();
        AlertDialog packs = ShadowAlertDialog.getLatestAlertDialog();
        // With no outside pack answering, the list has two entries, and the app's own pack comes
        // first.
        assertEquals(2, packs.getListView().getAdapter().getCount());
        assertEquals("Widget Designer", packs.getListView().getAdapter().getItem(0));
        shadowOf(packs).clickOnItem(0);

        // the pack's picker: a grid of its icons; a tap returns the first one (labels descending)
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(IpackIconSelect.class.getName(), pick.intent.getComponent().getClassName());
        // AsyncTasks run inline from here on, so the picker's grid is filled by the time setup and
        // the looper idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IpackIconSelect icons = Robolectric.buildActivity(IpackIconSelect.class, pick.intent).setup().get();
        shadowOf(app.getMainLooper()).idle();
        GridView grid = icons.findViewById(R.id.grid);
        // The app's own pack offers 55 icons.
        assertEquals(55, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
        // The picker answers with an android.resource URI and the icon's label in an extra, then
        // finishes.
        Intent icon = shadowOf(icons).getResultIntent();
        assertEquals("android.resource://net.ixletro.android.zoom/icon", icon.getDataString());
        assertEquals("Zoom", icon.getStringExtra("net.ixletro.android.ipack.extras.ICON_LABEL"));
        assertTrue(icons.isFinishing());

        // ImageSelect turns the resource URI into an ipack URI with the same package and name and
        // hands it back as its own result.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, icon);
        Uri image = shadowOf(select).getResultIntent().getData();
        assertEquals("ipack://net.ixletro.android.zoom/icon", image.toString());
        assertTrue(select.isFinishing());

        // a placed 2x2 widget whose stored layout has that image; UpdateService draws it
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // putWidgetInfo records the provider for this id, so update code that reads the widget's
        // provider info finds it.
        int id = home.createWidget(MyAppWidgetProviderTwoByTwo.class, R.layout.appwidget_one);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, MyAppWidgetProviderTwoByTwo.class);
        home.putWidgetInfo(id, info);
        // A one-element template in the stored XML form, with transparent colours and a 48 by 48
        // image whose state URI is the ipack image.
        Template t = new Template(new PackedObject("<class name=\"Template\" index=\"\"><name>Pic</name>"
                + "<cellsWide>2</cellsWide><cellsHigh>2</cellsHigh><backColour>#00000000</backColour>"
                + "<borderColour>#00000000</borderColour><class name=\"Element\" index=\"elements0\">"
                + "<elementType>Image</elementType><name>Icon</name><visible>true</visible>"
                + "<xPort>0</xPort><yPort>0</yPort><widthPort>48</widthPort><heightPort>48</heightPort>"
                + "<xLand>0</xLand><yLand>0</yLand><widthLand>48</widthLand><heightLand>48</heightLand>"
                + "<class name=\"ImageElement\" index=\"state0\"><stateName></stateName><alpha>255</alpha>"
                + "<uri>" + image + "</uri></class></class></class>"));
        t.setId(id);
        // The layout is saved under the widget id before updateWidget, which starts UpdateService
        // for that id.
        WidgetStore.saveLayout(app, t);
        ScaleWidgetProvider.updateWidget(app, id);
        UpdateService update = Robolectric.buildService(UpdateService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The service works off the main thread and stops itself when done, so the test polls for
        // up to 500 * 20 ms = 10 seconds, then idles the looper to deliver what the service
        // posted.
        for (int n = 0; n < 500 && !shadowOf(update).isStoppedBySelf(); n++)
            Thread.sleep(20);
        shadowOf(app.getMainLooper()).idle();
        // The ipack URI resolves back to the app's own resource, so the first background view
        // holds a drawable created from R.drawable.icon.
        ImageView view = home.getViewFor(id).findViewById(ResourceIdTables.backgroundIds[0]);
        assertEquals(R.drawable.icon, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void packQueryKeepsInstalledLabelledPacksAndUrisResolve() {
        // outside packs answer the query: one good, one without a label, one not installed
        for (String p : new String[] { "com.example.pack", "com.example.nolabel" }) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        // The receiver answers as pack apps would, through the ordered broadcast's result extras:
        // one bundle per package name, holding the label.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle r = getResultExtras(true);
                r.putBundle("com.example.pack", label("Arrows"));
                r.putBundle("com.example.nolabel", new Bundle());
                r.putBundle("com.example.gone", label("Gone"));
            }
        }, new IntentFilter("net.ixletro.android.ipack.actions.QUERY_PACKS"));

        ImageSelect select = imageSelectShowingPacks();
        // Only installed packs that have a label are kept, so "Arrows" is listed with the own pack
        // while the unlabelled and uninstalled answers are dropped.
        assertArrayEquals(new String[] { "Arrows", "Widget Designer" }, IpackUtils.getLabels());
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // With one outside pack, the entry after the two packs is the link to get more.
        assertEquals("Get more icon packs", items.getItem(2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        // An outside pack is opened through the ICON_SELECT action, sent to that package's
        // IpackIconSelect class.
        assertEquals("net.ixletro.android.ipack.actions.ICON_SELECT", pick.intent.getAction());
        assertEquals(new ComponentName("com.example.pack", "com.example.pack.IpackIconSelect"), pick.intent.getComponent());
        // a pack that answers without an icon: nothing is returned
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());

        // ipack URIs keep only the pack and icon name, and resolve to the pack's drawable
        Uri ipack = IpackUtils.toIpackUri(Uri.parse("android.resource://com.example.pack/arrow?x=1#f"));
        // Conversion changes the scheme and keeps only package and icon name, dropping query and
        // fragment; converting back puts "drawable" between package and name.
        assertEquals("ipack://com.example.pack/arrow", ipack.toString());
        assertEquals("android.resource://com.example.pack/drawable/arrow", IpackUtils.fromIpackUri(ipack).toString());
    }

    /** A fresh process in which the editor has asked for the packs, then ImageSelect's pack list. */
    private ImageSelect imageSelectShowingPacks() {
        // The pack list and pending flag are static, so both are cleared to start as a new process
        // would, without state from an earlier test.
        IpackUtils.packInfo = null;
        IpackUtils.queryPending = false;
        IpackUtils.queryPacks(app, false);
        shadowOf(app.getMainLooper()).idle();
        ImageSelect select = Robolectric.buildActivity(ImageSelect.class).setup().get();
        // The second item of ImageSelect's first dialog leads to the pack list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return select;
    }

    /**
     * An answer bundle holds the pack's label under the ipack LABEL extra.
     */
    private static Bundle label(String label) {
        Bundle b = new Bundle();
        b.putString("net.ixletro.android.ipack.extras.LABEL", label);
        return b;
    }
}
