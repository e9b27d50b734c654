/*
 * Handles a pick in the icon pack list: either open the store page for more packs, or launch the
 * chosen pack's icon picker.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

import java.util.List;

class ImageSelectIconListener implements DialogInterface.OnClickListener {
	final ImageSelect select;
	final List items;

	ImageSelectIconListener(ImageSelect select, final List items){
		this.select = select;
		this.items = items;
	}

	public void onClick(DialogInterface i, int iPos) {
		// items must line up with the dialog's list positions.
		final String selection = (String)items.get(iPos);

		// Matched against the localized string, not by position. Request code 2 identifies the
		// store activity's result.
		if (selection.equals(select.getString(R.string.ml_download_more_icons)))
			select.startActivityForResult(IpackUtils.marketIntent(select.getPackageManager()), 2);
		else {
			// icon pack was selected, launch icon picker
			select.launchIconPack(IpackUtils.packageForLabel(selection));
		}
	}
}
