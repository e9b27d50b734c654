/*
 * Closes the ImageSelect activity whenever the dialog it is attached to gets cancelled.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ImageSelectCancelListener implements DialogInterface.OnCancelListener {
	final ImageSelect select;
	
	ImageSelectCancelListener(ImageSelect select){
		this.select = select;
	}

	public void onCancel(DialogInterface i) { select.finish(); }
}
