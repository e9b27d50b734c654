/*
 * Edits a template's properties: visibility, name, cell size, background and border colours, and
 * margin and border widths. The template arrives as an "element" bundle, along with an optional
 * "ln" list of names already in use and an int "mode". initViews builds the widgets and the
 * cell-size choices. loadLayout copies the template into the widgets and locks fields by mode.
 * saveLayout validates the name, copies the widgets back and returns the template under "layout"
 * with RESULT_OK. The separate listener classes are constructed with this activity.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EditProperties extends Activity implements View.OnClickListener {

    private Template layout;

    protected EditText nameText;
    EditText backColourText, borderColourText;
    private ImageButton backColourButton, borderColourButton, warningIcon;
    private CheckBox visibleCheckBox;

    SeekBar marginWidthSeeker, borderWidthSeeker;
    TextView marginWidthText, borderWidthText;

    Spinner cellsWideSpinner, cellsHighSpinner;

    protected ImageButton doneButton;

    /**
     * Names that a template being edited in mode 0 may not take; it may be null.
     */
    private ArrayList existingNames = null;

    // 0: template, 1: widget, 2: name and size fixed
    int mode;
    
    /**
     * Must run after initViews, because it selects items in adapters that initViews creates. A
     * spinner position is the cell count minus one, so 3 cells wide selects position 2. Mode 1
     * locks the size, mode 2 locks the name and size, and mode 0 with an invalid name focuses the
     * name field with the keyboard open.
     */
    private void loadLayout() {

        visibleCheckBox.setChecked(layout.isVisible());
        updateWarningIcon();

        cellsWideSpinner.setSelection(layout.getCellsWide() - 1);
        cellsHighSpinner.setSelection(layout.getCellsHigh() - 1);

        Utils.replaceText(nameText, layout.getName());
        Utils.replaceText(backColourText, layout.getBackColour());
        Utils.replaceText(borderColourText, layout.getBorderColour());

        if (mode == 1) {
            cellsWideSpinner.setEnabled(false);
            cellsHighSpinner.setEnabled(false);
        }
        else if (mode == 2) {
            nameText.setEnabled(false);
            nameText.setFocusable(false);
            cellsWideSpinner.setEnabled(false);
            cellsHighSpinner.setEnabled(false);
        }
        else if (mode == 0 && layout.isNameValid(getResources()) == false) {
            nameText.requestFocus();
            nameText.selectAll();
            Utils.showKeyboard(this);
        }

        // Each text view mirrors its seek bar's value.
        marginWidthSeeker.setProgress(layout.getMarginWidth());
        marginWidthText.setText(String.valueOf(layout.getMarginWidth()));

        borderWidthSeeker.setProgress(layout.getBorderWidth());
        borderWidthText.setText(String.valueOf(layout.getBorderWidth()));
    }

    private void initViews() {

        visibleCheckBox = (CheckBox)findViewById(R.id.visible_checkbox);
        visibleCheckBox.setOnCheckedChangeListener(new VisibleCheckListener(this));

        nameText = (EditText)findViewById(R.id.name);

        warningIcon = (ImageButton)findViewById(R.id.icon_warning);

        warningIcon.setOnClickListener(new ProviderWarningListener(this));

        doneButton = (ImageButton)findViewById(R.id.button_done);
        doneButton.setOnClickListener(this);

        findViewById(R.id.button_cancel).setOnClickListener(this);

        cellsWideSpinner = (Spinner)findViewById(R.id.cells_wide_spinner);
        cellsHighSpinner = (Spinner)findViewById(R.id.cells_high_spinner);

        cellsWideSpinner.setOnItemSelectedListener(new CellsWideSpinnerListener(this));
        cellsHighSpinner.setOnItemSelectedListener(new CellsHighSpinnerListener(this));

        String[] choices;

        // Both lists start with the template's own size before Prefs appends more.
        List<Integer> wides = new ArrayList<Integer>();
        List<Integer> highs = new ArrayList<Integer>();

        wides.add(layout.getCellsWide());
        highs.add(layout.getCellsHigh());

        // appends further sizes; the last entries decide how many choices are offered
        Prefs.addCellSizes(this, wides, highs);

        int maxW = wides.get(wides.size() - 1);
        int maxH = highs.get(highs.size() - 1);

        // Any size above 4, whether appended or the template's own, offers ten choices; otherwise
        // four are offered. For example, a 2x2 template with a last appended size of 5x4 gets ten.
        if (maxW > 4 || maxH > 4 || layout.getCellsWide() > 4 || layout.getCellsHigh() > 4)
            choices = new String[]{
                    getString(R.string.n_one),
                    getString(R.string.n_two),
                    getString(R.string.n_three),
                    getString(R.string.n_four),
                    getString(R.string.n_five),
                    getString(R.string.n_six),
                    getString(R.string.n_seven),
                    getString(R.string.n_eight),
                    getString(R.string.n_nine),
                    getString(R.string.n_ten)
                };
        else
            choices = new String[]{
                getString(R.string.n_one),
                getString(R.string.n_two),
                getString(R.string.n_three),
                getString(R.string.n_four)
            };

        cellsWideSpinner.setAdapter(Utils.createSpinnerAdapter(this, choices));
        cellsHighSpinner.setAdapter(Utils.createSpinnerAdapter(this, choices));

        backColourText = (EditText)findViewById(R.id.back_colour);
        borderColourText = (EditText)findViewById(R.id.border_colour);

        backColourButton = (ImageButton)findViewById(R.id.button_back_colour);
        backColourButton.setOnClickListener(new BackColourButtonListener(this));

        borderColourButton = (ImageButton)findViewById(R.id.button_border_colour);
        borderColourButton.setOnClickListener(new BorderColourButtonListener(this));

        marginWidthSeeker = (SeekBar)findViewById(R.id.margin_width_seeker);
        // Seek bars start at 0, so the margin ranges from 0 to 35 and the border from 0 to 20.
        marginWidthSeeker.setMax(35);
        marginWidthSeeker.setOnSeekBarChangeListener(new MarginWidthSeekListener(this));
        marginWidthText = (TextView)findViewById(R.id.margin_width_text);

        borderWidthSeeker = (SeekBar)findViewById(R.id.border_width_seeker);
        borderWidthSeeker.setMax(20);
        borderWidthSeeker.setOnSeekBarChangeListener(new BorderWidthSeekListener(this));
        borderWidthText = (TextView)findViewById(R.id.border_width_text);

        findViewById(R.id.text_size_margin_plus).setOnClickListener(new MarginIncrementListener(this));
        findViewById(R.id.text_size_margin_minus).setOnClickListener(new MarginDecrementListener(this));
        findViewById(R.id.text_size_border_plus).setOnClickListener(new BorderIncrementListener(this));
        findViewById(R.id.text_size_border_minus).setOnClickListener(new BorderDecrementListener(this));
    }

    /**
     * The name is written into the layout first, because isNameValid checks the layout's own name;
     * it stays there even when saving fails. Checks run in order: validity, then duplicates in
     * existingNames for mode 0, then names in WidgetStore for mode 1. Mode 2 checks validity only.
     * The method returns false and leaves the activity open on any failure.
     */
    private boolean saveLayout() {
        boolean saved = true;

        Intent intent = new Intent();

        String name = Utils.getTrimmedText(nameText);

        layout.setName(name);

        if (!layout.isNameValid(getResources())) {
            Messages.showErrorRes(this, R.string.f_invalid_name);
            saved = false;            
        }

        else if (mode == 0 && existingNames != null && existingNames.contains(name)) {
            Messages.showErrorRes(this, R.string.f_name_already_exists, name);
            saved = false;
        }

        else if (mode == 1 && WidgetStore.getNameMap(this, true).containsKey(name)) {
            Messages.showErrorRes(this, R.string.f_name_already_exists, name);
            saved = false;
        }

        else {

            // Converts the spinner positions back to cell counts, so position 0 means 1 cell.
            layout.setCells(cellsWideSpinner.getSelectedItemPosition() + 1, cellsHighSpinner.getSelectedItemPosition() + 1);

            layout.setBackColour(Utils.getTrimmedText(backColourText));
            layout.setBorderColour(Utils.getTrimmedText(borderColourText));

            layout.setMarginWidth(marginWidthSeeker.getProgress());
            layout.setBorderWidth(borderWidthSeeker.getProgress());
            layout.setVisible(visibleCheckBox.isChecked());

            intent.putExtra("layout", layout.toConfig(0).getBundle());

            setResult(RESULT_OK, intent);
            finish();
        }

        return saved;
    }

    /**
     * Shows the warning icon when Prefs reports the selected width-by-height size as unsupported.
     */
    final void updateWarningIcon() {

        int w = cellsWideSpinner.getSelectedItemPosition() + 1;
        int h = cellsHighSpinner.getSelectedItemPosition() + 1;
        boolean warn = !Prefs.isSizeSupported(this, w, h);

        Utils.setVisible(warningIcon, warn);
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_cancel) {
            finish();
        }

        else if (id == R.id.button_done) {
            saveLayout();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // Any exit other than a successful save reports cancellation.
        setResult(RESULT_CANCELED);
		setContentView(R.layout.edit_properties);
        Utils.setFullWidth(getWindow());

        Bundle elementBundle = null;

        // Read from the intent even after recreation; it defaults to 0, the template mode.
        mode = getIntent().getIntExtra("mode", 0);

        // Mode 0 gets the template title, and modes 1 and 2 get the widget title.
        setTitle(mode == 0 ? R.string.dt_template_properties : R.string.dt_widget_properties);

        // onSaveInstanceState writes only "ln", so "element" is normally absent here and the
        // template comes from the intent again.
        if (savedInstanceState != null) {
            elementBundle = savedInstanceState.getBundle("element");
            existingNames = savedInstanceState.getStringArrayList("ln");
        }

        if (elementBundle == null) {
            Intent intent = getIntent();
            if (intent != null) {
                elementBundle = intent.getBundleExtra("element");
                existingNames = intent.getStringArrayListExtra("ln");
            }
        }

        layout = new Template(new PackedObject(elementBundle));

        initViews();

        loadLayout();
	}

    /**
     * Back saves like done and always consumes the key. If validation fails, the activity stays
     * open.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (saveLayout())
                doneButton.setPressed(true);
        }
        else
            ok = super.onKeyDown(keyCode, event);

        return ok;
    }

    protected void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);

        if (existingNames != null)
            bundle.putStringArrayList("ln", existingNames);
    }
}
