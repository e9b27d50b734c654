/*
 * Click listener that dismisses its dialog; cancel buttons use it.
 */
package net.ixletro.android.zoom;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener{
	final Dialog dialog;

	DismissClickListener(Dialog dialog_){
		dialog = dialog_;
	}

	public void onClick(View v){
		dialog.dismiss();
	}
}
