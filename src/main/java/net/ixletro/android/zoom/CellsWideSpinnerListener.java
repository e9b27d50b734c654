/*
 * Width spinner listener on the properties screen. Together with CellsHighSpinnerListener it
 * enforces the pairing rule below, then refreshes the warning icon.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

/**
 * Positions above 3 must be equal on both spinners: picking one forces the height spinner to
 * match, and leaving that range pulls it to the same position.
 */
class CellsWideSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final EditProperties owner;
    CellsWideSpinnerListener(EditProperties owner) {this.owner = owner; }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final int highPosition = owner.cellsHighSpinner.getSelectedItemPosition();

		if (position > 3) {
			// Example: width 6 with height 2 sets the height to 6. Width 3 with height 6 then sets
			// the height to 3. Width 3 with height 1 leaves the height alone.
			if (highPosition != position)
				owner.cellsHighSpinner.setSelection(position, true);
		}
		else {
			if (highPosition > 3)
				owner.cellsHighSpinner.setSelection(position, true);
		}
		// Runs on every selection, even when neither spinner was changed.
		owner.updateWarningIcon();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
