/*
 * Height spinner listener on the properties screen. It keeps positions above 3 paired with the
 * width spinner and then refreshes the warning icon.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class CellsHighSpinnerListener implements AdapterView.OnItemSelectedListener {
    final private EditProperties owner;
    CellsHighSpinnerListener(EditProperties owner) {this.owner = owner; }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final int widePosition = owner.cellsWideSpinner.getSelectedItemPosition();

		// Mirror of the width listener: a position above 3 forces the width spinner to match, and
		// moving back to 3 or below resets it there too.
		if (position > 3) {
			// Example: picking height 5 while the width is 2 sets the width to 5. Picking height 1
			// while the width is 5 sets the width to 1. Once both match, the width listener
			// changes nothing, so the two listeners do not call each other back and forth.
			if (widePosition != position)
				owner.cellsWideSpinner.setSelection(position, true);
		}
		else {
			if (widePosition > 3)
				owner.cellsWideSpinner.setSelection(position, true);
		}
		owner.updateWarningIcon();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
