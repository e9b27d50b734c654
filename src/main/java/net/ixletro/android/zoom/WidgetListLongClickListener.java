/*
 * Long-press handler for the widget list that offers actions for the pressed widget's layout.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class WidgetListLongClickListener implements AdapterView.OnItemLongClickListener
	{

		final Zoom zoom;

		WidgetListLongClickListener(final Zoom zoom) { this.zoom = zoom; }

		@Override
		public boolean onItemLongClick(final AdapterView<?> av, final View v, final int position, final long id)
		{
			// The layout is looked up by list position in the LayoutListAdapter, so the position
			// must index that adapter's current list.
			zoom.showWidgetActions(
			 ((LayoutListAdapter)av.getAdapter()).getLayout(position));

			// Always consumes the long click, so no normal click follows it.
			return true;
    	}

	}
