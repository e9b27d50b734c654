/*
 * Export menu handler for the template at a fixed store position: the picked label is compared
 * with the localized strings to copy the template's XML to the clipboard or call exportTemplate;
 * any other label does nothing.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ExportXmlListener implements DialogInterface.OnClickListener
	{
		final String [] labels;
		final int position;
		final Zoom zoom;
		
		ExportXmlListener(Zoom zoom, String [] labels, int position)
		{
			this.zoom = zoom;
			this.labels = labels;
			this.position = position;
		}
		
		@Override
		public void onClick(DialogInterface di, int which)
		{
			final String chosen = labels[which];
			
			if (chosen.equals(zoom.getString(R.string.ml_export_xml_to_clipboard)))
				zoom.copyTemplateToClipboard(position);
			else if (chosen.equals(zoom.getString(R.string.ml_export_xml_to_sd)))
				zoom.exportTemplate(position);
		}
	}
