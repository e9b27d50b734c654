/*
 * Confirmation handler that deletes the editor's selected element from its layout, then refreshes
 * the element list and the hint.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class DeleteElementConfirmListener implements DialogInterface.OnClickListener {
    final Edit editor;

    DeleteElementConfirmListener(Edit edit) {
        this.editor = edit;
    }

	/**
	 * Draws the element inactive while its index is still valid, then removes it.
	 */
	public void onClick(DialogInterface dialog, int which) {
        // activeIndex is cleared before the redraw, so no index stays active once the element is
        // gone.
        editor.activeIndex = -1;
        editor.drawElement(editor.selectedIndex, false);
        editor.layout.removeElementAt(editor.selectedIndex);
        // The refresh runs after the removal, so the views match the shortened layout.
        editor.refreshElements();
        editor.updateHint();
	}
}
