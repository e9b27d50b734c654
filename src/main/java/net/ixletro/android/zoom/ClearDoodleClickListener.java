/*
 * Asks the element editor to confirm clearing the doodle whenever the attached view is clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

class ClearDoodleClickListener implements View.OnClickListener {
    final EditElement element;

    ClearDoodleClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        element.showClearDoodleConfirm();
    }
}
