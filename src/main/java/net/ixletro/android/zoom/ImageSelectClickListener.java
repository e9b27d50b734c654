/*
 * Click handler that holds only the EditElement and forwards every click to startImageSelect,
 * whatever view was clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

/**
 * Click handler that opens image selection for the edited element.
 */
class ImageSelectClickListener implements View.OnClickListener
{
    final EditElement element;

    ImageSelectClickListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        element.startImageSelect();
    }
}
