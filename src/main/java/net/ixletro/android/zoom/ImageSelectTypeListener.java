/*
 * Routes a choice in the image type list to the matching ImageSelect action: media picker, icon
 * pack list, app picker or URL dialog. Any other choice returns an empty result.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ImageSelectTypeListener implements DialogInterface.OnClickListener {
	final ImageSelect select;
	final String[] typeNames;
	
	ImageSelectTypeListener(ImageSelect select, final String[] typeNames){
		this.select = select;
		this.typeNames = typeNames;
	}

	public void onClick(DialogInterface i, int pos) {
		// Names are compared with localized strings, so the typeNames order doesn't matter.
		final String imageTypeName = typeNames[pos];

		if (imageTypeName.equals (select.getString(R.string.ml_image_type_media))){
			select.pickImage();

		} else if (imageTypeName.equals(select.getString(R.string.ml_image_type_ipack))){
			select.showIconPackDialog();

		} else if (imageTypeName.equals(select.getString(R.string.ml_image_type_app_icon))){
			// app selection dialog
			select.showDialog (0);

		} else if (imageTypeName.equals(select.getString(R.string.ml_image_type_remote))){
			select.showUrlDialog();

		} else
			select.returnResult(null, null, null, null);
	}
}
