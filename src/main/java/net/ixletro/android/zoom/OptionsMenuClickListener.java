package net.ixletro.android.zoom;

import android.content.DialogInterface;

/**
 * Handler for the editor's options dialog. items must be the array the dialog shows, because which
 * indexes into it.
 */
class OptionsMenuClickListener implements DialogInterface.OnClickListener {
    final Edit editor;
    final String[] items;

    OptionsMenuClickListener(Edit edit, String[] list) {
        this.editor = edit;
        this.items  = list;
    }

	/**
	 * "New element" opens the add menu at 0,0. Any other item records an undo step before opening
	 * the properties.
	 */
	public void onClick(DialogInterface dialog, int which) {
        // Matching is by the localized label text, so only the item whose text equals
        // ml_new_element opens the add menu. Every other item takes the else branch.
        if (items[which].equals(editor.getString(R.string.ml_new_element)))
            editor.showNewElementMenu(0, 0);
        else {
            editor.pushUndo();
            editor.openProperties();
        }
    }
}
