/*
 * Maps a picked data menu item to a confirmation dialog by comparing its label with the localized
 * menu strings, so labels must hold those exact strings. The string ids passed to confirmAction
 * are the ones DataConfirmListener switches on; a label matching none does nothing.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class DataOptionsListener implements DialogInterface.OnClickListener
	{
		final String [] labels;
		final Zoom zoom;

		DataOptionsListener(Zoom zoom, String [] labels)
		{
			this.zoom = zoom;
			this.labels = labels;
		}

		@Override
		public void onClick(final DialogInterface di, final int which)
		{
			final String chosen = labels[which];

			if (chosen.equals(zoom.getString(R.string.ml_delete)))
				zoom.confirmAction(R.string.dt_clear_data_confirm);
			else if (chosen.equals(zoom.getString(R.string.ml_backup_templates)))
				zoom.confirmAction(R.string.dt_backup_data_confirm);
			else if (chosen.equals(zoom.getString(R.string.ml_restore_templates)))
				zoom.confirmAction(R.string.dt_restore_data_confirm);
		}
	}
