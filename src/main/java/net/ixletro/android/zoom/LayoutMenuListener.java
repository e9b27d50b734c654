/*
 * Template action menu handler for one store position: delete asks for confirmation, export shows
 * the export options, and any other label opens the editor on a copy of the stored template.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class LayoutMenuListener implements DialogInterface.OnClickListener
	{
		final String [] labels;
		final int position;
		final Zoom zoom;
		
		LayoutMenuListener(Zoom zoom, String [] labels, int position)
		{
			this.zoom = zoom;
			this.labels = labels;
			this.position = position;
		}
		
		@Override
		public void onClick(DialogInterface di, int which)
		{
			// Labels are matched against localized strings; the final else means any unmatched
			// label opens the editor.
			final String chosen = labels[which];
			
			if (chosen.equals(zoom.getString(R.string.ml_delete)))
				zoom.confirmDeleteTemplate(position);
			else if (chosen.equals(zoom.getString(R.string.ml_export_template)))
				zoom.showExportOptions(position);			
			else
				zoom.invokeEdit(zoom.templateStore.getLayout(position).copy());
		}
	}
