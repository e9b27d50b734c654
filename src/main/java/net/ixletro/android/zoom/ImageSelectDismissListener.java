/*
 * Finishes ImageSelect on any dismissal, which includes both a completed choice and a cancel.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ImageSelectDismissListener implements DialogInterface.OnDismissListener {
	final ImageSelect select;
	
	ImageSelectDismissListener(ImageSelect select){
		this.select = select;
	}

	public void onDismiss(DialogInterface i) { select.finish(); }
}
