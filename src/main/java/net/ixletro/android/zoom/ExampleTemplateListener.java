/*
 * Dialog list handler for picking an example template. It builds the chosen Template, opens it for
 * editing and shows a tip naming the example.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ExampleTemplateListener implements DialogInterface.OnClickListener
	{
		final Zoom zoom;

		ExampleTemplateListener(final Zoom zoom) { this.zoom = zoom; }

		@Override
		public void onClick(DialogInterface di, int which)
		{
			// The cell data is set before the new template is built. which picks both the template
			// and the tip text.
			Template.setCellData(CellInfo.toPrefsString(zoom));
			zoom.invokeEdit(new Template(zoom, which));


			// The tip is shown after invokeEdit has been called.
			TipCounter.showWarning(zoom, 0, Template.getExampleNameRes(which), 1);
		}
	}
