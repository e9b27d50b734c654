/*
 * Opens the element editor's brush type dialog whenever the attached view is clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

class BrushTypeClickListener implements View.OnClickListener {
    final EditElement element;

    BrushTypeClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        element.showBrushTypeDialog();
    }
}
