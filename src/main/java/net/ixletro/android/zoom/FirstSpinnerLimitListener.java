package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

/**
 * Positions above 3 must be equal on both spinners: picking one forces the height spinner to
 * match, and leaving that range pulls it to the same position.
 */
class FirstSpinnerLimitListener implements AdapterView.OnItemSelectedListener {
    private final EditProperties owner;
    FirstSpinnerLimitListener(EditProperties owner) {this.owner = owner; }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final int pos1 = owner.cellsHighSpinner.getSelectedItemPosition();

		if (position > 3) {
			if (pos1 != position)
				owner.cellsHighSpinner.setSelection(position, true);
		}
		else {
			if (pos1 > 3)
				owner.cellsHighSpinner.setSelection(position, true);
		}
		owner.updateWarningIcon();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
