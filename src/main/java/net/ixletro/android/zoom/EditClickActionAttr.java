/*
 * Lets the user edit an AttributeAction, which names an element, one of that element's attributes
 * and a value to give it. The action, the template and the current element arrive as bundles under
 * "action", "layout" and "element", from saved state if present and otherwise from the launching
 * intent. initViews fills the element spinner with "<type name> / <element name>" labels.
 * populateFromAction then selects the stored element, attribute and value. The attribute list
 * depends on the chosen element, and the value widgets depend on the chosen attribute's value
 * type. Done or the back key runs buildAction, which returns the edited action under "action" with
 * RESULT_OK.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class EditClickActionAttr extends Activity implements View.OnClickListener {
    private ZoomElement element;
    private Template layout;
    private AttributeAction action;

    private LinearLayout numericLayout;
    private Spinner valueSpinner, elementSpinner,numericModeSpinner;
    private EditText valueText;
    private Spinner attrSpinner;
    private ImageView elementImage;

    protected ImageButton doneButton;

    /**
     * Entries are set, add and subtract at positions 0, 1 and 2; populateFromAction and
     * buildAction use these positions as the numeric mode.
     */
    private void createNumericModeSpinner() {

        numericModeSpinner.setAdapter(Utils.createSpinnerAdapter(this,
            new String[]{
                getString(R.string.ml_numeric_set),
                getString(R.string.ml_numeric_add),
                getString(R.string.ml_numeric_subtract)
            }
            ));
    }

    // element spinner items have the form "<type name> / <element name>"
    private ElementType findElementType(String item) {

        // Pattern.quote makes the split use the literal " / " rather than a regex, so "Text /
        // clock" gives "Text" as the type display name.
        String[] elems = item.split(Pattern.quote(" / "));
        String typeString = elems[0];

        return ZoomElement.typeFromName(getResources(),typeString);
    }

    /**
     * Picks the value widgets from the value type of the selected attribute label. Boolean shows
     * the value spinner, numeric shows the numeric layout, and any other type hides both and logs
     * an error. The boolean adapter is replaced on each call, so populateFromAction sets the
     * boolean selection only after calling this.
     */
    final void updateValueVisibility() {

        String attrLabel = (String)attrSpinner.getSelectedItem();

        AttributeValueType category = ZoomElement.attrTypeFromLabel(getResources(),attrLabel);

        // Both widgets start hidden, so only the matching case makes one visible.
        int numVis = View.GONE;
        int boolVis = View.GONE;
        switch (category) {
            case BOOLEAN:
                valueSpinner.setAdapter(
                    Utils.createSpinnerAdapter(this,
                        BooleanAction.getValueLabels(getResources())
                        ));
                boolVis = View.VISIBLE;
                break;

            case NUMERIC:
                numVis = View.VISIBLE;
                break;

            default:
                AppLog.error("EditAttr","unhandled attribute type: " + category);
        }

        numericLayout.setVisibility(numVis);
        valueSpinner.setVisibility(boolVis);

    }

    /**
     * The order matters: select the element, rebuild the attribute list for that element, select
     * the attribute, rebuild the value widgets, then fill in the value. If no item matches, the
     * spinner keeps its current item. setSelection(..., false) selects without animation.
     */
    private void populateFromAction() {


        //element
        for (int e = 0; e < elementSpinner.getCount(); e++) {
            // Index 1 is the element-name half of a label built in initViews.
            String bareElem = ((String)elementSpinner.getItemAtPosition(e)).split(Pattern.quote(" / "))[1];
            if (bareElem.equals(action.getElement())) {
                elementSpinner.setSelection(e, false);
                break;
            }
        }

        updateAttrSpinner();

        String attrLabel = ZoomElement.getAttrLabel(getResources(), action.getAttr());

        // attribute
        for (int t = 0; t < attrSpinner.getCount(); t++) {
            String label = (String)attrSpinner.getItemAtPosition(t);
            if (label.equals(attrLabel)) {
                attrSpinner.setSelection(t, false);
                break;
            }
        }

        updateValueVisibility();

        AttributeValueType category = ZoomElement.attrTypeFromLabel(getResources(), attrLabel);

        String v = action.getValue();

        switch (category) {
            case BOOLEAN:
                valueSpinner.setSelection(BooleanAction.indexOfValueName(v));
                break;

            case NUMERIC:
                // Numeric values are stored with an optional sign that encodes the mode. "+5"
                // gives mode 1 (add) with text "5", "-3" gives mode 2 (subtract) with "3", and "7"
                // gives mode 0 (set) with "7".
                int mode = 0;
                if (v.startsWith("+")) {
                    mode = 1;
                    v = v.substring(1);
                }
                else if (v.startsWith("-")) {
                    mode = 2;
                    v = v.substring(1);
                }

                numericModeSpinner.setSelection(mode, false);
                
                Utils.replaceText(valueText, v);
                break;

            default:
                AppLog.error("EditAttr","unhandled attribute type: " + category);
        }
    }

    /**
     * Derives the element type from the selected label, then refills the attribute spinner with
     * that type's sorted attribute labels and shows the type's icon. Replacing the adapter drops
     * the previous attribute selection.
     */
    final void updateAttrSpinner() {
        String item = (String)elementSpinner.getSelectedItem();
        ElementType elementType = findElementType(item);

        attrSpinner.setAdapter(
                Utils.createSpinnerAdapter(this,
                ZoomElement.getSortedAttrLabels(getResources(), elementType)
        ));

        elementImage.setImageResource(ZoomElement.getIconResource(elementType));
    }
    /**
     * Needs layout and element to be set already, because the element labels are built from them.
     */
    private void initViews() {

        numericLayout = (LinearLayout)findViewById(R.id.numeric_layout);
        numericModeSpinner = (Spinner)findViewById(R.id.numeric_mode_spinner);

        doneButton = (ImageButton)findViewById(R.id.button_done);
        doneButton.setOnClickListener(this);
        
        elementImage = (ImageView)findViewById(R.id.element_image);

        findViewById(R.id.button_cancel).setOnClickListener(this);

        elementSpinner = (Spinner)findViewById(R.id.element_spinner);

        // Compound elements are skipped, and labels are deduplicated and sorted so each type/name
        // pair appears once.
        List<String> labels = new ArrayList<String>();

        for (ZoomElement e: (List<ZoomElement>)layout.getElements()) {
            if (!e.isCompound()) {
                String label = ZoomElement.getTypeName(getResources(), e.getType()) + " / " + e.getName();
                if (!labels.contains(label))
                    labels.add(label);
            }
        }

        // The element being edited is offered even if the template does not list it.
        if (!element.isCompound()) {
            String label = ZoomElement.getTypeName(getResources(), element.getType()) + " / " + element.getName();
            if (!labels.contains(label))
                labels.add(label);
        }

        Collections.sort(labels);

        elementSpinner.setAdapter(Utils.createSpinnerAdapter( this, labels));

        // The attribute spinner reuses the layout's text-format spinner and relabels its caption
        // as "attribute".
        attrSpinner = (Spinner)findViewById(R.id.text_format_spinner);
        ((TextView)findViewById(R.id.text_format_label)).setText(R.string.fl_attribute);

        valueSpinner = (Spinner)findViewById(R.id.value_spinner);
        valueText = (EditText)findViewById(R.id.value_text);

        createNumericModeSpinner();
    }

    /**
     * Reads the widgets back into a new AttributeAction. It returns null after showing an error
     * when a numeric value is empty or not an integer, and saveAndFinish then keeps the activity
     * open.
     */
    private AttributeAction buildAction() {

        String element = ((String)elementSpinner.getSelectedItem()).split(Pattern.quote(" / "))[1];

        String attrLabel = (String)attrSpinner.getSelectedItem();
        String attr = ZoomElement.attrNameFromLabel(getResources(), attrLabel);
        AttributeValueType category = ZoomElement.attrTypeFromLabel(getResources(), attrLabel);
        String value;

        switch (category) {
            case BOOLEAN:
                value = BooleanAction.getValueName(valueSpinner.getSelectedItemPosition());
                break;

            case NUMERIC:
                String v = Utils.getTrimmedText(valueText);
                if (TextUtils.isEmpty(v)) {
                    Messages.showErrorRes(this, R.string.f_please_enter_something, getString(R.string.fl_attribute_value));
                    return null;
                }

                // Any sign the user typed is dropped, and the sign comes only from the mode
                // spinner. For example, typed "-4" with mode add gives "4", then "+4".
                value = v.replaceFirst("^[+-]", "");
                if (Utils.parseIntOrNull(value) == null) {
                    Messages.showErrorRes(this, R.string.f_not_numeric, getString(R.string.fl_attribute_value), value);
                    return null;
                }

                int mode = numericModeSpinner.getSelectedItemPosition();
                if (mode == 1)
                    value = "+" + value;
                else if (mode == 2)
                    value = "-" + value;
                break;

            default:
                AppLog.error("EditAttr","saveAndExit: unhandled attribute type: " + category);
                // For any other value type the action is still built, with a null value.
                value = null;
        }

        return new AttributeAction(element, attr, value);
    }

    /**
     * Returns true only when an action was built, returned and the activity finished.
     */
    private boolean saveAndFinish() {
        boolean ok;
        AttributeAction fa = buildAction();

        if (null == fa) {
            ok = false;
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("action", fa.toConfig(0).getBundle());
            setResult(RESULT_OK, intent);
            finish();
            ok = true;
        }

        return ok;
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_done) {
            saveAndFinish();
        }
        else if (id == R.id.button_cancel) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // Set first so that every exit other than a successful save reports cancellation.
        setResult(RESULT_CANCELED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_click_action_attr);
        Utils.setFullWidth(getWindow());

        Bundle action = null;
        Bundle layoutBundle = null;
        Bundle elementBundle = null;

        // Saved state wins over the intent. If it has no "action" bundle, all three bundles are
        // read from the intent instead.
        if (savedInstanceState != null) {
            action = savedInstanceState.getBundle("action");
            layoutBundle = savedInstanceState.getBundle("layout");
            elementBundle = savedInstanceState.getBundle("element");
        }

        if (action == null) {
            Intent intent = getIntent();

            if (intent != null) {

                action = intent.getBundleExtra("action");
                layoutBundle = intent.getBundleExtra("layout");
                elementBundle = intent.getBundleExtra("element");
            }
        }

        layout = new Template(new PackedObject(layoutBundle));
        element = new ZoomElement(new PackedObject(elementBundle));

        initViews();

        // With no action bundle, a blank AttributeAction is used and the spinners stay on their
        // first items.
        if (action == null) {
            AppLog.debug("EditAttr", "NULL BUNDLE");
            this.action = new AttributeAction();
        }
		else {

            AppLog.debug("EditAttr", "NOT NULL BUNDLE");
            this.action = new AttributeAction(new PackedObject(action));
            populateFromAction();
        }

        // Set after an existing action's selections, so these are not reported back to rebuild
        // the attribute and value widgets. A new action's first selections are reported on the
        // first layout, and build them.
        elementSpinner.setOnItemSelectedListener(new ElementSpinnerListener(this));
        attrSpinner.setOnItemSelectedListener(new AttrSpinnerListener(this));
	}

    /**
     * Back saves like done and always consumes the key. If validation fails, the activity stays
     * open.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (saveAndFinish())
                doneButton.setPressed(true);
        }
        else
            ok = super.onKeyDown(keyCode, event);

        return ok;
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the action as loaded in onCreate, because widget edits only reach an action in
        // buildAction. On restore the widgets are repopulated from it.
        bundle.putBundle("action", action.toConfig(0).getBundle());
        bundle.putBundle("layout", layout.toConfig(0).getBundle());
        bundle.putBundle("element", element.toConfig(0).getBundle());
    }
}
