package net.ixletro.android.zoom;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageButton;

/**
 * Back presses the done button, so Back is handled like confirming. Other keys are passed on.
 */
final class BackKeyListener implements DialogInterface.OnKeyListener{
	final ImageButton doneButton;

	BackKeyListener(ImageButton doneButton){
		this.doneButton = doneButton;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
		boolean processed = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK){
			// Both the press and the release come here; done is clicked once, on the release.
			if (event.getAction() == KeyEvent.ACTION_UP)
				doneButton.performClick();
			processed = true;
		}
		return processed;
	}
}
