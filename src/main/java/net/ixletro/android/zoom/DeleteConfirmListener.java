/*
 * Confirm handler that removes the template at the stored position from the template store and
 * then refreshes the lists, ignoring which button fired it.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener
	{
	
		final int position;
		final Zoom zoom;
		
		DeleteConfirmListener(Zoom zoom, int position)
		{
			this.zoom = zoom;
			this.position = position;
		}
		
		@Override
		public void onClick(DialogInterface di, int which)
		{			
			zoom.templateStore.removeLayout(position);
			
			zoom.refreshLists();			
		}
	}
