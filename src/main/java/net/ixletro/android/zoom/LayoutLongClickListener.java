/*
 * Long-press handler for template rows that resolves the row's template by name to its store index
 * and asks Zoom to show that template's actions.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class LayoutLongClickListener implements AdapterView.OnItemLongClickListener {

	final Zoom zoom;
	
	LayoutLongClickListener(final Zoom zoom) { this.zoom = zoom; }
	
	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) 
	{		
		// A missing template still reports the press as handled, after showing the error;
		// otherwise showTemplateActions decides.
		boolean handled = true;
		
		final String name = ((Template)av.getItemAtPosition(position)).getName();
		
		final int index = zoom.templateStore.indexOfLayout(name);
		if (index < 0)
		{
			Messages.showErrorRes(zoom, R.string.f_data_error);				
			AppLog.warn("Zoom", "longclick: layout not exist: " + index);
		}
		else
			handled = zoom.showTemplateActions(index);
		
		return handled;
	}

}
