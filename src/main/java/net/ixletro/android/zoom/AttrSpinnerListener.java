/*
 * Spinner listener that keeps an EditClickActionAttr's value field in step with the chosen
 * attribute. It asks that editor to recompute the field's visibility on each selection.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class AttrSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final EditClickActionAttr attr;

	AttrSpinnerListener(EditClickActionAttr attr)
	{
		this.attr = attr;
	}

	/**
	 * Every selection updates the value field's visibility. Losing the selection does nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> view, View v, int pos, long id)
	{
		attr.updateValueVisibility();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}
}
