/*
 * Spinner listener on the element choice of a click action. Each new element choice makes
 * EditClickActionAttr refresh its attribute spinner.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class ElementSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final EditClickActionAttr attr;

	ElementSpinnerListener(EditClickActionAttr attr)
	{
		this.attr = attr;
	}

	/**
	 * Every selection refreshes the attribute spinner. Losing the selection does nothing.
	 */
	public void onItemSelected(AdapterView<?> view, View v, int pos, long id)
	{
		attr.updateAttrSpinner();
	}

	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}
}
