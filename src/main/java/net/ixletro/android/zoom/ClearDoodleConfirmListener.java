/*
 * Button handler for the clear-doodle confirmation. The button index is ignored, so any button it
 * is attached to clears the drawing.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ClearDoodleConfirmListener implements DialogInterface.OnClickListener
{
    final EditElement element;

    ClearDoodleConfirmListener(EditElement e) { element = e; }

    /********************
    * DialogInterface
    * ******************
    */
    public void onClick(DialogInterface dialog, int item)
    {
        // Confirming the dialog wipes everything drawn in the doodle view.
        element.doodleView.reset();
    }
}
