/*
 * Opens the editor for a tapped template row.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class LayoutClickListener implements AdapterView.OnItemClickListener {

	final Zoom zoom;

	LayoutClickListener(final Zoom zoom) { this.zoom = zoom; }

	@Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) 
	{
		// The row is looked up by name because its list position need not equal the template's
		// store index.
		final String name = ((Template)av.getItemAtPosition(position)).getName();
		
		
		final int index = zoom.templateStore.indexOfLayout(name);
		// A name missing from the store shows a data error instead of opening the editor.
		if (index < 0)
		{
			Messages.showErrorRes(zoom, R.string.f_data_error);				
			AppLog.warn("Zoom", "click: layout not exist: " + index);				
		}
		else
			zoom.openEditor(0, index);
    }        
	
}
