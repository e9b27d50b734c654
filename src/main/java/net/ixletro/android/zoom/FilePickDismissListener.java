/*
 * Reacts to the file picker closing: when a file was chosen, the current element, a text element,
 * is set to source type 1 and its path is written into the text field.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

import java.io.File;

class FilePickDismissListener implements DialogInterface.OnDismissListener
{
    final FileSelectDialog picker;
    final EditElement element;

    FilePickDismissListener(EditElement e, FileSelectDialog p) { element = e; picker = p; }

    public void onDismiss(DialogInterface dialogInterface)
    {
        final File iFile = picker.getSelectedFile();
        // A null selection leaves the element and the text field untouched.
        if (iFile != null)
        {
            // The cast requires the current element to be a TextElement; any other type throws
            // ClassCastException.
            final TextElement element_text = ((TextElement)element.zoomElement.getCurrentElement());

            element_text.setSourceType(1);
            // The filter is enabled before the text is replaced, and then the style controls and
            // format are updated from the new path.
            Utils.setFilterEnabled(element.textEdit, true);
            final String fileName = iFile.toString();
            Utils.replaceText(element.textEdit, fileName);
            element.updateTextStyleVisibility(element_text);
            element.setTextFormat(fileName);
        }
    }
}
