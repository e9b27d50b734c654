/*
 * Runs the action picked from a per-state popup menu: delete, duplicate, add new, properties, or
 * move left or right. The picked label is taken from list by position and compared against
 * localized strings, so list must hold those exact texts. Every state access uses index+1, so
 * index 0 refers to state 1. Duplicating, adding and moving call saveElement first and do nothing
 * when it returns false, while deleting and properties skip it.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

import java.util.List;

class StateMenuListener implements DialogInterface.OnClickListener
{
    /**
     * Offset by one from state positions: the state acted on is always index+1.
     */
    final int index;
    final List list;
    final EditElement element;

    StateMenuListener(EditElement e, List passed_list, int passed_index) { element = e; list = passed_list; index = passed_index; }

    public void onClick(DialogInterface dialog, int item)
    {
        final String text = (String) list.get(item);

        if (text.equals(element.getString(R.string.ml_delete)))
        {
            element.zoomElement.removeState(index+1);
            // When the last state index falls to 4 or below, the tab offset resets to 0; the
            // duplicate branch uses the same span of 4.
            if (element.zoomElement.getLastStateIndex() <= 4)
                element.tabOffset = 0;
            element.setupElementView(element.zoomElement.getCurrentElement().getType());
        }
        else if (text.equals(element.getString(R.string.ml_state_add_from_this)))
        {
            if (element.saveElement())
            {
                // Read before duplicating, so the type is that of the original state at index+1.
                final StateType type = element.zoomElement.getState(index+1).getType();
                element.zoomElement.duplicateState(index+1);
                // Keeps the active state inside the span tabOffset to tabOffset+4: with active 7
                // and offset 1, 7 exceeds 5, so the offset becomes 3.
                if (element.zoomElement.getActiveIndex() < element.tabOffset)
                    element.tabOffset = element.zoomElement.getActiveIndex();
                else if (element.zoomElement.getActiveIndex() > element.tabOffset + 4)
                    element.tabOffset = element.zoomElement.getActiveIndex() - 4;
                element.setupElementView(type);

                // The element at position getLastStateIndex supplies the conditions that prefill the dialog
                // for the duplicate.
                final Element newElement = element.zoomElement.getState(element.zoomElement.getLastStateIndex());
                // The dialog is given the last index and the duplicate's conditions, so confirming
                // it edits the copy rather than the original.
                element.showElementDialog(false, element.zoomElement.getLastStateIndex(), type, newElement.getConditions());
            }
        }
        else if (text.equals(element.getString(R.string.ml_state_add_new)))
        {
            if (element.saveElement())
            {
                // Adding new passes index -1 and no preset conditions, reusing the current
                // element's type.
                element.showElementDialog(false, -1, element.zoomElement.getCurrentElement().getType(), null);
            }
        }
        else if (text.equals(element.getString(R.string.ml_state_properties)))
        {
            // The first argument is true only when index is 0, that is for state 1.
            element.showElementDialog(index == 0, index + 1, element.zoomElement.getState(index + 1).getType(), element.zoomElement.getState(index + 1).getConditions());
        }
        else if (text.equals(element.getString(R.string.ml_state_move_left)))
        {
            if (element.saveElement())
            {
                element.zoomElement.moveStateUp(index+1);
                element.setupElementView(element.zoomElement.getCurrentElement().getType());
            }
        }
        else if (text.equals(element.getString(R.string.ml_state_move_right)))
        {
            if (element.saveElement())
            {
                element.zoomElement.moveStateDown(index+1);
                element.setupElementView(element.zoomElement.getCurrentElement().getType());
            }
        }
    } // onclick
}
