/*
 * Moves the editor's tab offset one step lower on each click, then redraws the tabs to match.
 */
package net.ixletro.android.zoom;

import android.view.View;

class DecrementClickListener implements View.OnClickListener
{
    final EditElement element;

    DecrementClickListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        element.tabOffset--;
        element.refreshTabs();
    }
}
