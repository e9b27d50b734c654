/*
 * Finishes the owning ImageSelect activity when its dialog is cancelled, for example by the back
 * key.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ImageSelectBackCancelListener implements DialogInterface.OnCancelListener {
	final ImageSelect select;
	
	ImageSelectBackCancelListener(ImageSelect select){
		this.select = select;
	}

	public void onCancel(DialogInterface i) { select.finish(); }
}
