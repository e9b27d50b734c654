/*
 * Edits a state's type together with either a plain name or an entity condition made of entity,
 * operator and value. loadState fills the spinners from a StateType and a Condition, and shows the
 * entity row only for elements other than switchers and only outside auto-switcher mode.
 * updateVisibility then swaps the operator and value widgets to suit the entity's ValueType. The
 * done button or the back key validates the Condition from buildCondition before dismissing. The
 * cancel button sets a flag that callers read through isCancelled before they use getSelectedType
 * and buildCondition.
 */
package net.ixletro.android.zoom;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * Edits either a plain state name or an entity condition. Whether the entity spinner is visible
 * decides which mode updateVisibility and buildCondition use.
 */
public class StateEditDialog extends Dialog implements View.OnClickListener {
	private ImageButton doneButton;
	private Spinner typeSpinner;
	private Spinner opSpinner;
	private Spinner valueSpinner;
	private Spinner entitySpinner;
	private TextView stateNameLabel, conditionLabel;
	/**
	 * Package-visible so that OpSpinnerListener can switch its input type between text and
	 * numbers.
	 */
	EditText valueEdit;
	/**
	 * Only the cancel button sets this; the back key either dismisses the dialog or keeps it open,
	 * but never cancels.
	 */
	private boolean cancelled;
	
	public StateEditDialog(Context context) {
		super(context);
		cancelled = false;
		setTitle(R.string.dt_state_properties);
		setContentView(R.layout.edit_state_properties);
		Utils.setFullWidth(getWindow());
		initViews(context);
	}

	private String selectedItemText(Spinner s) {
		// The cast relies on the spinner adapters holding String items.
		return (String) s.getAdapter().getItem(s.getSelectedItemPosition());
	}

	private void initViews(Context context) {
		Resources r = context.getResources();

		stateNameLabel = (TextView) findViewById(R.id.state_name_label);
		conditionLabel = (TextView) findViewById(R.id.condition_label);

		typeSpinner = (Spinner) findViewById(R.id.type_spinner);
		typeSpinner.setAdapter(Utils.createSpinnerAdapter(context,  Element.getStateNames(r)));

		entitySpinner = (Spinner) findViewById(R.id.entity_spinner);

		valueSpinner = (Spinner) findViewById(R.id.value_spinner);

		opSpinner = (Spinner) findViewById(R.id.op_spinner);
		opSpinner.setOnItemSelectedListener(new OpSpinnerListener(this));
	
		valueEdit = (EditText) findViewById(R.id.value_edit);
	
		doneButton = (ImageButton) findViewById(R.id.button_done);
		doneButton.setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}
	
	final void updateVisibility() {
		// These defaults fit an entity of a text or numeric type: the operator spinner and the
		// free-text edit are shown and the choice spinner is hidden.
		boolean editVisible = true;
		boolean choiceVisible = false;
		boolean opVisible = true;

		Context context = getContext();
		Resources resources = context.getResources();

		if (entitySpinner.getVisibility() == View.VISIBLE) {
			final String entity = Condition.entityKeyFor(resources, selectedItemText(entitySpinner));
			final ValueType valueType = Condition.valueTypeFor(entity);

			stateNameLabel.setText(R.string.fl_condition_value);
			// A CHOICES entity takes its value from a spinner of fixed choices, and its operators
			// are limited to the equality names.
			if (valueType == ValueType.CHOICES) {
				valueSpinner.setAdapter(Utils.createSpinnerAdapter(context, Condition.choicesFor(resources, entity)));
				opSpinner.setAdapter(Utils.createSpinnerAdapter(context, Condition.equalityNames(resources)));
				editVisible = false;
				choiceVisible = true;
			}
			else if (valueType == ValueType.NUMERIC) {
				// A NUMERIC entity gets the full operator list, and any other type gets the short
				// list; OpSpinnerListener gives positions above 3 numeric input.
				opSpinner.setAdapter(Utils.createSpinnerAdapter(context, Condition.operatorNamesFor(resources)));
			}
			else
				opSpinner.setAdapter(Utils.createSpinnerAdapter(context, Condition.operatorNamesShort(resources)));
		}
		else { // state
			// In state mode only the name edit is shown, under the state name label.
			stateNameLabel.setText(R.string.fl_state_name);
			opVisible = false;
		}
		opSpinner.setVisibility((opVisible) ? View.VISIBLE : View.GONE);
		valueSpinner.setVisibility((choiceVisible) ? View.VISIBLE : View.GONE);
		valueEdit.setVisibility((editVisible) ? View.VISIBLE : View.GONE);
	}
	
	private boolean validateInput() {
		// An empty value fails first. A NUMERIC entity whose value is "abc" fails unless the
		// operator is MATCHES or NOT_MATCHES, which let a pattern through. Both error messages
		// quote the current label text.
		boolean res = false;
		Context c = getContext();
		Condition condition = buildCondition();
		String value = condition.getValue();
		String entity = condition.getEntity();
		Operator op = condition.getOperator();
		ValueType vt = Condition.valueTypeFor(entity);
		if (TextUtils.isEmpty(value))
			Messages.showErrorRes(c, R.string.f_please_enter_something, Utils.getTrimmedText(stateNameLabel));
		// check for number if necessary
		else if (vt == ValueType.NUMERIC && op != Operator.MATCHES && op != Operator.NOT_MATCHES && Utils.parseIntOrNull(value) == null)
			Messages.showErrorRes(c, R.string.f_not_numeric, Utils.getTrimmedText(stateNameLabel), value);
		else
			res = true;
		return res;
	}

	public StateType getSelectedType() {
		// Spinner positions are used directly as StateType ordinals, so the state name list
		// must keep the same order.
		return StateType.values()[typeSpinner.getSelectedItemPosition()];
	}

	public void loadState(boolean autoSwitcher, ElementType elementType, StateType state_type, Condition condition) {
		// type
		Resources r = getContext().getResources();
		// A null type selects the first entry.
		int sel = (state_type == null) ? 0 : state_type.ordinal();
		typeSpinner.setSelection(sel);
		
		if (elementType != ElementType.SWITCHER && !autoSwitcher) {
			// entitySpinner spinner
			final List<String> entityNames = Condition.entityNames(r);
			entitySpinner.setAdapter(Utils.createSpinnerAdapter(getContext(), entityNames));

			// An entity that is not in the list (index -1) falls back to the first entry.
			sel = Condition.entityIndex(condition.getEntity());
			if (sel == -1)
				sel = 0;
			entitySpinner.setSelection(sel, false);
			// Set after the loaded entity is selected, so that selection is not reported back to
			// rebuild the operator and value widgets loaded below.
			entitySpinner.setOnItemSelectedListener(new EntitySpinnerListener(this));

			// make visible
			entitySpinner.setVisibility(View.VISIBLE);
			conditionLabel.setVisibility(View.VISIBLE);
		}
		else {
			// make invisible
			entitySpinner.setVisibility(View.GONE);
			conditionLabel.setVisibility(View.GONE);
		}

		// This must run after the entity row's visibility is set, since it branches on that. It
		// also runs before the operator and value selections below, so those land on the adapters
		// it has just installed.
		updateVisibility();

		// value (maybe via choice)
		String value = condition.getValue();

		if (condition.hasEntity()) {
			// The operator ordinal doubles as the spinner position, matching the Operator.values()
			// lookup in buildCondition.
			opSpinner.setSelection(condition.getOperator().ordinal(), false);
			// A choice index of -1, meaning the value is not among the choices, falls back to the
			// first choice.
			if (Condition.valueTypeFor(condition.getEntity()) == ValueType.CHOICES) {
				sel = condition.choiceIndex();
				if (sel == -1)
					sel = 0;
				valueSpinner.setSelection(sel, false);
			}
			else
				Utils.replaceText(valueEdit, value);
		}
		else {
			// In auto-switcher mode on an auto switcher, the condition's value is ignored and the
			// fixed default name cannot be edited.
			if (elementType == ElementType.AUTO_SWITCHER && autoSwitcher) {
				// override label with null entry and make it unchangeable
				valueEdit.setText(R.string.state_name_default);
				valueEdit.setFocusable(false);
			} else
				Utils.replaceText(valueEdit, value);
		}
	}

	public Condition buildCondition() {
		Condition condition = new Condition();
		
		// The mode is decided by the entity spinner's visibility, the same test updateVisibility
		// uses, so what is built matches what is shown.
		if (entitySpinner.getVisibility() == View.VISIBLE) {
			condition.setOperator(Operator.values()[opSpinner.getSelectedItemPosition()]);
			condition.setEntity(entitySpinner.getSelectedItemPosition());
			// When the choice spinner is showing, the value is stored as a choice index rather
			// than as text.
			if (valueSpinner.getVisibility() == View.VISIBLE)
				condition.setChoice(valueSpinner.getSelectedItemPosition());
			else
				condition.setValue(Utils.getTrimmedText(valueEdit));
		}
		else
			condition.setValue(Utils.getTrimmedText(valueEdit));

		return condition;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onClick(View v) {
		// Every other click comes from the done button, the only other view given this listener,
		// and it dismisses only when the input is valid.
		if (v.getId() == R.id.button_cancel) {
			cancelled = true;
			cancel();
		}
		else {
			if (validateInput())
				dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// Back behaves like done: invalid input keeps the dialog open, and the key is still
		// consumed. The done button is drawn pressed as feedback before the dialog closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (validateInput()) {
				doneButton.setPressed(true);
				dismiss();
			}
		}
		else 
			res = super.onKeyDown(keyCode, event);
		return res;
	}
}
