/*
 * Opens the element editor's text type dialog whenever the attached view is clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

class TextTypeClickListener implements View.OnClickListener {
    final EditElement element;

    TextTypeClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        element.showTextTypeDialog();
    }
}
