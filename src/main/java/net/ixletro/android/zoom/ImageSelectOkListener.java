package net.ixletro.android.zoom;

import android.net.Uri;
import android.view.View;

class ImageSelectOkListener implements View.OnClickListener {
	final ImageSelect select;
	final UrlDialog pickerDialog;
	
	ImageSelectOkListener(ImageSelect select, UrlDialog pickerDialog){
		this.select = select;
		this.pickerDialog = pickerDialog;
	}

	/**
	 * The dialog stays open while the URL fails validation. The spinner position indexes
	 * frequencySeconds, so both must list entries in the same order.
	 */
	public void onClick(View v) {

		int frequencySelection = pickerDialog.frequencySpinner.getSelectedItemPosition();
		String url = Utils.getTrimmedText(pickerDialog.text);

		if (UpdateSchedule.validateUrl(select, url)) {
			pickerDialog.dialog.dismiss();
			AppLog.debug("ImageSelect", "exit with: " + UpdateSchedule.frequencySeconds[frequencySelection]);
			select. returnResult(
					Uri.parse(url), null, null, 
					UpdateSchedule.frequencySeconds[frequencySelection]);
		}
	}
}
