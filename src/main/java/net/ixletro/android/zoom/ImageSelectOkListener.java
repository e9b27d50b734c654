/*
 * Validates the URL and refresh interval entered in the URL dialog and, if the URL passes, closes
 * the dialog and returns both to ImageSelect.
 */
package net.ixletro.android.zoom;

import android.net.Uri;
import android.view.View;

class ImageSelectOkListener implements View.OnClickListener {
	final ImageSelect select;
	final UrlDialog urlDialog;
	
	ImageSelectOkListener(ImageSelect select, UrlDialog urlDialog){
		this.select = select;
		this.urlDialog = urlDialog;
	}

	public void onClick(View v) {

		// The spinner position indexes UpdateSchedule.frequencySeconds, so the spinner entries and
		// that array must match in order and length.
		int frequencySelection = urlDialog.frequencySpinner.getSelectedItemPosition();
		String url = Utils.getTrimmedText(urlDialog.text);

		// When validation fails, the dialog stays open and nothing is returned.
		if (UpdateSchedule.validateUrl(select, url)) {
			urlDialog.dialog.dismiss();
			AppLog.debug("ImageSelect", "exit with: " + UpdateSchedule.frequencySeconds[frequencySelection]);
			select. returnResult(
					Uri.parse(url), null, null, 
					UpdateSchedule.frequencySeconds[frequencySelection]);
		}
	}
}
