/*
 * Forwards a view click to the EditElement activity so that it starts its crop intent.
 */
package net.ixletro.android.zoom;

import android.view.View;

class CropClickListener implements View.OnClickListener
{
    final EditElement element;

    CropClickListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        element.startCropIntent();
    }
}
