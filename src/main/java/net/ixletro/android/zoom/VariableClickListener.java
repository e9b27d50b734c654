/*
 * Opens the EditElement activity's variable dialog whenever the attached view is clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

class VariableClickListener implements View.OnClickListener
{
    final EditElement element;

    VariableClickListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        element.showVariableDialog();
    }
}
