/*
 * Chooser for a text element's source. The remote and file choices only open the next dialog and
 * change nothing yet. Any other choice resets the current element to source type 0 and empties the
 * text field.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class TextTypeChoiceListener implements DialogInterface.OnClickListener
{
    final EditElement element;
    final String[] items;

    TextTypeChoiceListener(EditElement e, String[] passed_items) { element = e; items = passed_items; }

    public void onClick(DialogInterface dialog, int item)
    {
        // Choices are matched by their display string, so the items must equal the resource
        // strings exactly.
        final String chosen = items[item];
        if (chosen.equals(element.getString(R.string.ml_text_type_remote)))
        {
            element.showRemoteUriDialog();
        }
        else if (chosen.equals(element.getString(R.string.ml_text_type_file)))
        {
            element.showFileSelectDialog();
        }
        else
        {
            // Any other choice sets the current text element to type 0 and clears the entered
            // text.
            final TextElement element_text = ((TextElement)element.zoomElement.getCurrentElement());
            element_text.setSourceType(0);
            // Runs after setSourceType(0), so the style controls match the plain type.
            element.updateTextStyleVisibility(element_text);
            Utils.replaceText(element.textEdit, "");
        }
    }
}
