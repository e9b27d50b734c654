/*
 * Spinner listener that shows the end colour controls only when an entry after the first is
 * selected.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class ShadingSelectedListener implements AdapterView.OnItemSelectedListener
{
    final EditElement element;

    ShadingSelectedListener(EditElement e) { element = e; }

    public void onItemSelected(AdapterView parent, View view, int pos, long id)
    {
        // The end colour controls show only for positions after the first spinner entry.
        Utils.setVisible(element.endColourLayout, (pos > 0));
    }

    /**
     * Clearing the selection does nothing, so the end colour controls keep their last visibility.
     */
    public void onNothingSelected(AdapterView parent)
    {
    }
}
