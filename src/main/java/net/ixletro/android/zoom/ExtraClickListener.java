package net.ixletro.android.zoom;

import android.view.View;

/**
 * Click handler that opens image selection for the edited element.
 */
class ExtraClickListener implements View.OnClickListener
{
    final EditElement element;

    ExtraClickListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        element.startImageSelect();
    }
}
