/*
 * Dialog button handler that opens the calibration help page in HTMLView for the Zoom activity,
 * whichever button was pressed.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class CalibrationHelpListener implements DialogInterface.OnClickListener 
	{
		final Zoom zoom;

		CalibrationHelpListener(final Zoom zoom) { this.zoom = zoom; }

		@Override
		public void onClick(DialogInterface di, int which)
		{
			HTMLView.startDocView(zoom, "ug_calibration.html", -1, 2);
		}
	}
