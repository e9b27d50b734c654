package net.ixletro.android.zoom;

import android.content.DialogInterface;

class BackupPromptListener implements DialogInterface.OnClickListener 
{
	final Zoom zoom;
	BackupPromptListener(final Zoom zoom) { this.zoom = zoom; }

	@Override
	public void onClick(DialogInterface dialog, int whichButton) 
	{
		// reset the backup flag, then continue

		Utils.getStatePrefs(zoom).edit().putBoolean("bc", false).commit();
		// The "bc" flag is cleared first. Index -1 is the same call ResetLayoutListener makes.
		zoom.openEditor(0, -1);	    		
	}
}
