package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class ClickActionInitListener implements AdapterView.OnItemSelectedListener
{
	final EditClickActionAttr attr;
	private Object shown = null;

	ClickActionInitListener(EditClickActionAttr attr)
	{
		this.attr = attr;
	}

	/**
	 * Every new selection updates the value field's visibility; the attribute it was last updated
	 * for is passed over, so its value stays selected. Losing the selection does nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> view, View v, int pos, long id)
	{
		if (!view.getItemAtPosition(pos).equals(shown))
		{
			shown = view.getItemAtPosition(pos);
			attr.updateValueVisibility();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}
}
