/*
 * Handles delayed messages for the Zoom activity: what 0 opens the basics help page, and every
 * other value clears delayHandler and re-enables the done and add buttons.
 */
package net.ixletro.android.zoom;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ZoomHandler extends Handler
	{
		/**
		 * Weak so a pending message does not keep the activity alive.
		 */
		WeakReference zoomRef;
		
		ZoomHandler(Zoom zoom)
		{
			zoomRef = new WeakReference(zoom);
		}
		
		@Override
		public void handleMessage(Message m)
		{		
			final Zoom zoom = (Zoom)zoomRef.get();
			// The activity may be gone by now: message 1 outlives onPause.
			if (zoom == null)
				return;
			
			switch (m.what)
			{
			case 0:
				HTMLView.startDocView(zoom, "ug_basics.html", -1, 2);

				break;	            
			default:
				zoom.delayHandler = null;

				zoom.doneButton.setEnabled(true);
				zoom.addButton.setEnabled(true);
			}
		}
	}
