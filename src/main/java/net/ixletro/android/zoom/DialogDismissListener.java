/*
 * Imports a template when the file chooser closes: on any dismissal, the dialog's selected file is
 * handed to Zoom.importTemplateFile.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener
	{
		final FileSelectDialog dialog;
		final Zoom zoom;

		DialogDismissListener(Zoom zoom, FileSelectDialog dialog)
		{
			this.zoom = zoom;
			this.dialog = dialog;
		}

		@Override
		public void onDismiss(DialogInterface di)
		{
			zoom.importTemplateFile(dialog.getSelectedFile());
		}
	}
