package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class ClickActionChangeListener implements AdapterView.OnItemSelectedListener
{
	final EditClickActionAttr attr;
	private Object shown = null;

	ClickActionChangeListener(EditClickActionAttr attr)
	{
		this.attr = attr;
	}

	/**
	 * Every new selection refreshes the format spinner; the element it was last refreshed for is
	 * passed over, so its attribute stays selected. Losing the selection does nothing.
	 */
	public void onItemSelected(AdapterView<?> view, View v, int pos, long id)
	{
		if (!view.getItemAtPosition(pos).equals(shown))
		{
			shown = view.getItemAtPosition(pos);
			attr.updateFormatSpinner();
		}
	}

	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}
}
