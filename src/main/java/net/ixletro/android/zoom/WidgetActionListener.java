/*
 * Widget action menu handler: copying makes a copy of the widget's template, clears its id and
 * opens it in the editor, while delete asks for confirmation using the widget's id.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class WidgetActionListener implements DialogInterface.OnClickListener {
		Zoom zoom;
		String [] labels;
		Template widget;

		WidgetActionListener(Zoom zoom, String [] labels, Template widget)
		{
			this.zoom = zoom;
			this.labels = labels;
			this.widget = widget;
		}

		@Override
		public void onClick(DialogInterface di, int whichButton)
		{
			final String chosen = labels[whichButton];

			if (chosen.equals(zoom.getString(R.string.ml_copy_widget_to_template)))
			{
				final Template copy = widget.copy();
				// The copy's id is cleared before editing so it is not tied to the widget's id.
				copy.clearId();
				zoom.invokeEdit(copy);
			}
			else if (chosen.equals(zoom.getString(R.string.ml_delete)))
				zoom.confirmDeleteWidget(widget.getId());

		}
	}
