/*
 * Dialog choice handler that turns a tapped label into a setting change. It resolves the value
 * resource ids to strings, finds the tapped label among them, and applies a SettingAction carrying
 * the value at that position.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class SettingChoiceListener implements DialogInterface.OnClickListener
{
    final String[] items;
    final int[] values;
    final EditElement element;

    SettingChoiceListener(EditElement e, String[] passed_items, int[] passed_values) { element = e; items = passed_items; values = passed_values;}

    public void onClick(DialogInterface dialog, int item)
    {
        final String iStr = items[item];

        final String itemsValues[] = Utils.getStrings(element.getResources(), values);
        // The label's position in the resolved strings picks the matching value, so items must
        // come from the same values.
        final int index = Utils.indexOfString(iStr, itemsValues);

        // For example, if the tapped label is the third resolved string, index is 2 and values[2]
        // goes into the action.
        element.applyAction(new SettingAction(values[index]));
    }
}
