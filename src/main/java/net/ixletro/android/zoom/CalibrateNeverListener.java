/*
 * Dialog button handler that stores false under "bc" in the state preferences and then opens the
 * editor the same way the later choice does.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class CalibrateNeverListener implements DialogInterface.OnClickListener 
{
	final Zoom zoom;
	CalibrateNeverListener(final Zoom zoom) { this.zoom = zoom; }

	@Override
	public void onClick(DialogInterface dialog, int whichButton) 
	{
		// clear the calibration prompt flag, then continue

		Utils.getStatePrefs(zoom).edit().putBoolean("bc", false).commit();
		// The "bc" flag is cleared first. Index -1 is the same call CalibrateLaterListener makes.
		zoom.openEditor(0, -1);	    		
	}
}
