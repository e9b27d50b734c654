/*
 * Cancel button handler bound at construction to one FileSelectDialog. It ignores which view was
 * clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

/*
	Cancels the file select dialog it belongs to.
*/

class FileSelectCancelListener implements View.OnClickListener {
	final private FileSelectDialog owner;
	FileSelectCancelListener(FileSelectDialog owner) { this.owner = owner; }

	@Override
    public void onClick(View v) {
		// Goes through cancel rather than dismiss, so any cancel listener on the dialog also runs.
		owner.cancel();
	}
}
