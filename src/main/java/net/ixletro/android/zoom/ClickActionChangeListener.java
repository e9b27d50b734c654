package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class ClickActionChangeListener implements AdapterView.OnItemSelectedListener
{
	final EditClickActionAttr attr;

	ClickActionChangeListener(EditClickActionAttr attr)
	{
		this.attr = attr;
	}

	/**
	 * Every selection refreshes the format spinner. Losing the selection does nothing.
	 */
	public void onItemSelected(AdapterView<?> view, View v, int pos, long id)
	{
		attr.updateFormatSpinner();
	}

	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}
}
