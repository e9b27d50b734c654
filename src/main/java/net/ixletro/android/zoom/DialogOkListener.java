package net.ixletro.android.zoom;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener
{
    final EditElement element;

    DialogOkListener(EditElement e) { element = e; }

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
