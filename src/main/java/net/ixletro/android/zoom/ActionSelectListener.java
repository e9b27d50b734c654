package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ActionSelectListener implements DialogInterface.OnClickListener
{
    final int entity;
    final EditElement element;

    ActionSelectListener(EditElement e, int i) { element = e; entity = i; }

    public void onClick(DialogInterface dialog, int which)
    {
        // The chosen option position and this listener's entity build a boolean action.
        element.applyAction(new BooleanAction(entity, which));
    }
}
