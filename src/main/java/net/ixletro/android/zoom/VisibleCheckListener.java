/*
 * Shows the invisible-widget tip through TipCounter each time the attached compound button becomes
 * unchecked; checking it shows nothing.
 */
package net.ixletro.android.zoom;

import android.widget.CompoundButton;

class VisibleCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final EditProperties properties;

    VisibleCheckListener(EditProperties e) { properties = e; }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (!isChecked)
            TipCounter.showWarning(properties, 1, R.string.tip_invisible_widget, 1);
    }
}
