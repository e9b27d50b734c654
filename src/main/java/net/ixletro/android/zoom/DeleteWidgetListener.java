package net.ixletro.android.zoom;

import android.content.Context;
import android.content.DialogInterface;

class DeleteWidgetListener implements DialogInterface.OnClickListener
	{
	
		final int position;
		final Zoom zoom;
		
		DeleteWidgetListener(Zoom zoom, int position)
		{
			this.zoom = zoom;
			this.position = position;
		}
		
		@Override
		public void onClick(DialogInterface di, int id)
		{
			AppLog.debug("Zoom", "DELETE!");
			
			// position is passed to deleteWidgets as a widget ID.
			ScaleWidgetProvider.deleteWidgets(
					zoom, 
					new int [] {position} 
					);

			// The widget list is rebuilt from loadValid using the stored sort mode "LS", which
			// defaults to 1 (last changed).
			final int sortMode = Utils.getStatePrefs((Context) zoom).getInt("LS", 1);
			zoom.widgetList.setAdapter(new LayoutListAdapter(zoom, sortMode, false, 0, WidgetStore.loadValid(zoom)));

		}
	}
