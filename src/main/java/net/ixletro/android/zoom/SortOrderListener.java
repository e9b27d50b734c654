/*
 * Saves the picked sort order under "LS" and applies it to both the template and widget list
 * adapters.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class SortOrderListener implements DialogInterface.OnClickListener
	{
		final String [] labels;
		final Zoom zoom;

		SortOrderListener(Zoom zoom, String [] labels)
		{
			this.zoom = zoom;
			this.labels = labels;
		}

		@Override
		public void onClick(DialogInterface di, int which)
		{
			final String chosen = labels[which];
			// sort modes: 0 alphabetical, 1 size, 2 creation
			int newMode = 1;
			if (chosen.equals(zoom.getString(R.string.ml_sort_alpha)))
				newMode = 0;
			else if (chosen.equals(zoom.getString(R.string.ml_sort_creation)))
				newMode = 2;

			// commit writes synchronously, so the mode is stored before the lists re-sort.
			Utils.getStatePrefs(zoom).edit().putInt("LS", newMode).commit();			

			((LayoutListAdapter)zoom.templateList.getAdapter()).setSortMode(newMode);
			((LayoutListAdapter)zoom.widgetList.getAdapter()).setSortMode(newMode);
		}
	}
