/*
 * Closes the EditElement activity when the dialog it is attached to is cancelled.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener
{
    final EditElement element;

    CancelFinishListener(EditElement e) { element = e; }

    public void onCancel(DialogInterface dialog)
    {
        element.finish();
    }
}
