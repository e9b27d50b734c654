package net.ixletro.android.zoom;

import android.content.DialogInterface;

import java.util.List;

class StateMenuListener implements DialogInterface.OnClickListener
{
    /**
     * Every element list position used here is index+1.
     */
    final int index;
    final List list;
    final EditElement element;

    StateMenuListener(EditElement e, List passed_list, int passed_index) { element = e; list = passed_list; index = passed_index; }

    public void onClick(DialogInterface boxCMD, int item)
    {
        final String text = (String) list.get(item);

        if (text.equals(element.getString(R.string.ml_delete)))
        {
            element.elementList.removeElement(index+1);
            // At four or fewer elements, the tab offset returns to 0.
            if (element.elementList.getCount() <= 4)
                element.tabOffset = 0;
            element.setupElement(element.elementList.getCurrent().getType());
        }
        else if (text.equals(element.getString(R.string.ml_state_add_from_this)))
        {
            // Each change to the list first saves the current element. A failed save skips the
            // change.
            if (element.saveElement())
            {
                final ElementType2 type = element.elementList.getElement(index+1).getType();
                element.elementList.duplicateElement(index+1);
                // Keeps the current index within the five tabs from tabOffset to tabOffset+4. For
                // example, current 7 with offset 1 gives offset 3.
                if (element.elementList.getCurrentIndex() < element.tabOffset)
                    element.tabOffset = element.elementList.getCurrentIndex();
                else if (element.elementList.getCurrentIndex() > element.tabOffset + 4)
                    element.tabOffset = element.elementList.getCurrentIndex() - 4;
                element.setupElement(type);

                // The element at position getCount supplies the conditions that prefill the dialog
                // for the duplicate.
                final Element newElement = element.elementList.getElement(element.elementList.getCount());
                element.showElementDialog(false, element.elementList.getCount(), type, newElement.getConditions());
            }
        }
        else if (text.equals(element.getString(R.string.ml_state_add_new)))
        {
            if (element.saveElement())
            {
                element.showElementDialog(false, -1, element.elementList.getCurrent().getType(), null);
            }
        }
        else if (text.equals(element.getString(R.string.ml_state_properties)))
        {
            // The first flag is true only when index is 0.
            element.showElementDialog(index == 0, index + 1, element.elementList.getElement(index + 1).getType(), element.elementList.getElement(index + 1).getConditions());
        }
        else if (text.equals(element.getString(R.string.ml_state_move_left)))
        {
            if (element.saveElement())
            {
                element.elementList.moveLeft(index+1);
                element.setupElement(element.elementList.getCurrent().getType());
            }
        }
        else if (text.equals(element.getString(R.string.ml_state_move_right)))
        {
            if (element.saveElement())
            {
                element.elementList.moveRight(index+1);
                element.setupElement(element.elementList.getCurrent().getType());
            }
        }
    } // onclick
}
