/*
 * Inserts a date and time variable name at the text cursor. The tapped label is found among the
 * strings resolved from the value ids, and that position selects the name from DateTimeVariables.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class VariableChoiceListener implements DialogInterface.OnClickListener
{
    final String[] items;
    final int[] values;
    final EditElement element;

    VariableChoiceListener(EditElement e, String[] passed_items, int[] passed_values) { element = e; items = passed_items; values = passed_values;}

    public void onClick(DialogInterface dialog, int item)
    {
        final String chosen = items[item];
        // Maps the chosen label back to its position among the values. That position picks the
        // variable name inserted at the cursor.
        final int index = Utils.indexOfString(chosen, Utils.getStrings(element.getResources(), values));
        // For example, the label that resolves second among the values gives index 1, so
        // getVariableName(1) is inserted at the cursor.
        Utils.insertAtCursor(element.textEdit, DateTimeVariables.getVariableName(index));
    }
}
