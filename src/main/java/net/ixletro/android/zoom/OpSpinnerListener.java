package net.ixletro.android.zoom;

import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

class OpSpinnerListener implements AdapterView.OnItemSelectedListener {
    final private StateEditDialog owner;

	OpSpinnerListener(StateEditDialog owner) { this.owner = owner; }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// if op set to less / greater we need numeric on main text entry.
		if (position > 3)
			owner.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		else
			owner.valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
