/*
 * Moves the editor's tab offset one step higher on each click, then redraws the tabs to match.
 */
package net.ixletro.android.zoom;

import android.view.View;

class IncrementClickListener implements View.OnClickListener
{
    final EditElement element;

    IncrementClickListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        element.tabOffset++;
        element.refreshTabs();
    }
}
