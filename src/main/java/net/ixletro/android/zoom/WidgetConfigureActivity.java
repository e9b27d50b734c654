/*
 * Configuration screen the home screen starts when a widget is placed. onCreate marks the result
 * cancelled, reads the widget id and the cell size, imports any data file, and then shows a
 * chooser of layouts that fit. finishWithLayout stores a layout under the widget id and closes.
 * openEditor instead sends a layout to Edit, whose result returns through onActivityResult and may
 * show a one-time calibration warning before storing. widgetId, width and height are set once in
 * onCreate and read by every later step.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.List;

/**
 * Widget configuration screen. Width and height are in cells, parsed from the concrete class's
 * name.
 */
public class WidgetConfigureActivity extends Activity {

    /**
     * Set in onCreate before anything else reads them. width and height are cell counts, used for
     * the chooser list, the size difference and the cells set in openEditor.
     */
    private int widgetId, width, height;
    /**
     * Created in onCreate before checkDataFile, which imports into it; showLayoutChooser reads
     * from it.
     */
    private LayoutStore templates;


    /**
     * Shows the layouts fitting width by height in a dialog. A tap goes to TemplateClickListener
     * together with the adapter, and cancelling runs ConfigureCancelListener.
     */
    private void showLayoutChooser() {
        // The list includes the "new" entry, which the adapter sorts first.
        List<Template> layouts = templates.layoutsWithNew( width, height, getResources() );
        // Sort mode is read from state pref "LS". The default 1 sorts by size, and the colors are
        // always on here.
        LayoutListAdapter adapter
                = new LayoutListAdapter(this,
                Utils.getStatePrefs(this).getInt( "LS", 1 ),
                true,
                Template.difference( width, height ),
                layouts);

        String dialogTitle = getResources().getString(R.string.dt_select_template);
        new AlertDialog.Builder(this).setAdapter(adapter, new TemplateClickListener( this, adapter ))
                .setTitle(dialogTitle)
                .setOnCancelListener(new ConfigureCancelListener( this ))
                .show();
    }

    /**
     * The id must be set before the layout is stored. RESULT_OK with the id tells the host to keep
     * the widget.
     */
    final void finishWithLayout(Template t) {
        t.setId(widgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The result has to be set before finish() for the host to receive it; it replaces the
        // RESULT_CANCELED set in onCreate.
        setResult(Activity.RESULT_OK, resultValue);

        Utils.warnIfNoBackgroundData(this, t);

        WidgetStore.handleAndStore(this, t);
        finish();
    }

    final void openEditor( Template layout ) {
        Intent i = new Intent(this, Edit.class);
        // Cells are set from the current calibration and this class's size before the layout is
        // handed to the editor.
        layout.setCells( CellInfo.toPrefsString(this), width, height );
        // Edit receives the layout as a Bundle under "layout" together with mode 1.
        // onActivityResult reads the edited layout back from the same "layout" key.
        i.putExtra( "layout", layout.toConfig(0).getBundle());
        i.putExtra( "mode", 1);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is the only one onActivityResult accepts; anything else just finishes.
        startActivityForResult(i, 0); // result is handled in onActivityResult
    }


    /**
     * Returns true when no data file exists or it imported. On a failed import or OutOfMemoryError
     * it returns false, and no chooser is shown.
     */
    private boolean checkDataFile() {
        // Starts false, so the OutOfMemoryError path and a failed import both return false.
        boolean ok = false;

        try {
            // The file name "data.xml" is passed both to the existence check and to
            // importFromDevice.
            if ( FileUtils.fileExists( this, "data.xml" ))  {
                    if ( ! templates.importFromDevice(this, "data.xml") )
                        Messages.showWarningRes(this, R.string.f_read_datafile );
                    else
                        ok = true;
            } else
                ok = true;
        }
        catch ( OutOfMemoryError e ) {
            Messages.showErrorRes(this, R.string.f_oom );
        }

        return ok;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result finishes with the RESULT_CANCELED from onCreate still set,
        // so the host does not keep the widget.
        if (requestCode == 0) {
            Template t = null;
            if (resultCode == RESULT_OK) {
                if ( data.hasExtra( "layout" ) ) {
                    t = new Template(new PackedObject(data.getBundleExtra("layout")));
                }
            }

            if ( t == null )
                finish();
            else {
                // may need to warn about calibration - may already have done
                boolean warnedAboutCalibration;
                SharedPreferences prefs = Utils.getStatePrefs(this);
                // "slcw" is the state pref that records whether the calibration warning was
                // already shown; it defaults to false.
                warnedAboutCalibration = prefs.getBoolean( "slcw", false );
                // Warn only when not yet warned, the cell is not locked, and a preset exists.
                boolean warn =
                        ! ( warnedAboutCalibration
                                || CellInfo.isCellLocked( this )
                                || ! CellInfo.hasPreset( getPackageManager() ) )
                        // cell not locked
                                ;
                if ( warn ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder( this );
                    builder.setMessage( R.string.dc_last_calibration_warning )
                            .setTitle( R.string.dt_last_calibration_warning);
                    // On this path the layout is not stored here. t is handed to
                    // CalibrationWarningListener for the OK button, and no other button is set.
                    builder.setPositiveButton( R.string.bl_ok, new CalibrationWarningListener( this, t ) );
                    builder.show();

                    // Stored as soon as the dialog shows, so the warning appears at most once even
                    // if the user never presses OK.
                    prefs.edit().putBoolean( "slcw", true ).commit();
                } else
                    finishWithLayout( t );
            }
        } else
            finish();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set first so that leaving by any path before finishWithLayout cancels the widget
        // placement.
        setResult(RESULT_CANCELED);

        // The home screen supplies the id of the widget being placed in the extras.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, widgetId stays 0, which equals INVALID_APPWIDGET_ID.
        if (extras != null)
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        // parse width and height from class name
        String classCode = getClass().getSimpleName().substring( 20 );
        // The simple class name must be longer than 20 characters, and the remainder must hold two
        // ordinals around "By". Otherwise the substring or the token read throws.
        String [] whTokens = classCode.split( "By" );

        // For example, a simple name made of a 20-character prefix followed by "TwoByThree" gives
        // the tokens "Two" and "Three", which CellInfo.parseOrdinal turns into width and height.
        width = CellInfo.parseOrdinal( whTokens[0] );
        height = CellInfo.parseOrdinal( whTokens[1] );

        // Must exist before checkDataFile, which imports into it.
        templates = new LayoutStore();

        // When checkDataFile returns false, its message is shown, no chooser appears and
        // RESULT_CANCELED stays set.
        if ( checkDataFile() ) {
            AppLog.debug("MyAppWidgetConfigure", "w: " + width + " h " + height);
            showLayoutChooser();
        }
    }
}
