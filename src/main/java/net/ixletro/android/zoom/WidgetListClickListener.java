/*
 * Item click handler for the list of placed widgets; it opens the editor in reuse mode for the
 * tapped widget.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

// called when reuse existing widget

class WidgetListClickListener implements AdapterView.OnItemClickListener {

	final Zoom zoom;

	WidgetListClickListener(final Zoom zoom) { this.zoom = zoom; }

	/**
	 * The list's adapter must be a LayoutListAdapter; the layout at the tapped position supplies
	 * the widget id.
	 */
	@Override
    public void onItemClick(final AdapterView<?> av, final View v, final int position, final long id)
	{
		// Mode 1 reuses an existing widget and passes its widget ID. Mode 0, used in
		// LayoutClickListener, passes a store index instead.
		zoom.openEditor(
			1,
			((LayoutListAdapter)av.getAdapter()).getLayout(position).getId());
    }
}
