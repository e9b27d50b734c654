/*
 * Undoes a step on the element editor's doodle view each time the attached view is clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

class DoodleUndoClickListener implements View.OnClickListener {
    final EditElement element;

    DoodleUndoClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        element.doodleView.undo();
    }
}
