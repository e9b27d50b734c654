package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ActionSelectListener implements DialogInterface.OnClickListener
{
    final int index;
    final EditElement element;

    ActionSelectListener(EditElement e, int i) { element = e; index = i; }

    public void onClick(DialogInterface boxCMD, int which)
    {
        // The chosen option position and this listener's index build a boolean action.
        element.applyAction(new BooleanAction(index, which));
    }
}
