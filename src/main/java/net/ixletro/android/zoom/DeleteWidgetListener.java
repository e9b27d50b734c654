package net.ixletro.android.zoom;

import android.content.DialogInterface;

class DeleteWidgetListener implements DialogInterface.OnClickListener
	{
	
		final int widgetId;
		final Zoom zoom;
		
		DeleteWidgetListener(Zoom zoom, int widgetId)
		{
			this.zoom = zoom;
			this.widgetId = widgetId;
		}
		
		@Override
		public void onClick(DialogInterface di, int id)
		{
			AppLog.debug("Zoom", "DELETE!");
			
			ScaleWidgetProvider.deleteWidgets(
					zoom, 
					new int [] {widgetId} 
					);

			// The widget list is rebuilt from loadValid using the stored sort mode "LS", which
			// defaults to 1 (size).
			final int sortMode = Utils.getStatePrefs(zoom).getInt("LS", 1);
			zoom.widgetList.setAdapter(new LayoutListAdapter(zoom, sortMode, false, 0, WidgetStore.loadValid(zoom)));

		}
	}
