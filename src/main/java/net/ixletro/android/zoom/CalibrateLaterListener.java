/*
 * Dialog button handler that leaves the "bc" calibration prompt flag unchanged and goes straight
 * to the editor.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class CalibrateLaterListener implements DialogInterface.OnClickListener 
	{
		final Zoom zoom;
		CalibrateLaterListener(final Zoom zoom) { this.zoom = zoom; }

		@Override
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			// Mode 0 with index -1, the same call CalibrateNeverListener makes.
			zoom.openEditor(0, -1);	    		
		}
	}
