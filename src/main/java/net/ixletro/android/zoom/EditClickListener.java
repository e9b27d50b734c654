/*
 * Opens the EditElement activity's text type dialog when the attached view is clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

class EditClickListener implements View.OnClickListener
{
    final EditElement element;

    EditClickListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        element.showTextTypeDialog();
    }
}
