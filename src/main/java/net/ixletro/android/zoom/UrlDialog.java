/*
 * Holds the views of the dialog that createUrlDialog builds, so callers in this package can read
 * the URL and frequency and hook up the done button.
 */
package net.ixletro.android.zoom;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

public class UrlDialog{
	Dialog dialog;
	EditText text;
	Spinner frequencySpinner;
	ImageButton doneButton;

	public UrlDialog(Dialog dialog_, Spinner frequencySpinner_, EditText text_, ImageButton doneButton_){
		dialog = dialog_;
		text =  text_;
		frequencySpinner = frequencySpinner_;	
		doneButton = doneButton_;	
	}
}
