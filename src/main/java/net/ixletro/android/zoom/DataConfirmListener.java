/*
 * Runs the data action a confirmation dialog was built for, chosen by the string id stored at
 * construction rather than by the button pressed. Restore refreshes only when restoreDataFrom
 * reports success, while clearing always saves and refreshes.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class DataConfirmListener implements DialogInterface.OnClickListener 
	{
		final int action; // string id
		final Zoom zoom;
		
		DataConfirmListener(Zoom zoom, int action)
		{
			this.zoom = zoom;
			this.action = action;
		}
		
		@Override
		public void onClick(DialogInterface di, int which)
		{
			switch (action)
			{
			case R.string.dt_restore_data_confirm:

				if (zoom.restoreDataFrom("userbackup.xml", true))
					zoom.saveAndRefresh();

				break;
			case R.string.dt_backup_data_confirm:

				zoom.backupDataTo("userbackup.xml");

				break;
			case R.string.dt_clear_data_confirm:

				zoom.templateStore.clearLayouts();
				zoom.saveAndRefresh();

				break;
			}
		}
	}
