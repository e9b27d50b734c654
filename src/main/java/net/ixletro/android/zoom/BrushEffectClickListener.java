/*
 * Opens the element editor's brush effect dialog whenever the attached view is clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

class BrushEffectClickListener implements View.OnClickListener {
    final EditElement element;

    BrushEffectClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        element.showBrushEffectDialog();
    }
}
