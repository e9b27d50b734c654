/*
 * Handles a pick from the add-element list in one of two ways. It either pastes a copy of the
 * clipboard element at the touched spot, or it builds a default element of the chosen type. Either
 * way it then opens the element editor on the result. The row's label is compared with resource
 * strings to choose the path.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;
import android.content.res.Resources;

import java.util.List;

class AddElementClickListener implements DialogInterface.OnClickListener {
	final Edit editor;
	final List items;
	/**
	 * The touched position where a pasted element is placed; a newly built element ignores it.
	 */
	final int left, top;

	AddElementClickListener(Edit edit, List items, int left, int top) {
        this.editor = edit;
        this.items = items;
        this.left = left;
        this.top = top;
    }

	public void onClick(DialogInterface dialog, int which) {
        String text = (String)items.get(which);

        Resources res = editor.getResources();

        if (text.equals(res.getString(R.string.ml_paste_element))) {
            // copying and transposing to new position
            ZoomElement newElement = Edit.clipboardElement.copy(true);
            // Size is read for the current orientation and passed in screen units alongside the
            // target left and top.
            int width = newElement.getWidth(editor.landscape);
            int height = newElement.getHeight(editor.landscape);
            editor.moveElementX(newElement, this.left, editor.toScreenX(width));
            editor.moveElementY(newElement, this.top, editor.toScreenY(height));
            newElement.scaleForOrientation(editor, editor.landscape);
            // make unique name
            newElement.setName(editor.layout.uniqueElementName(newElement.getName()));

            // Both paths open the editor with index -1 for the freshly made element.
            editor.startElementEditor(-1, newElement);
        } else {
            // Any label other than paste is mapped back to a type; an unmatched label is logged
            // with its row index and nothing opens.
            ElementType type = ZoomElement.typeFromName(res, text);
            if (type == null) {
                AppLog.error("Edit", "onClick: unknown element type: " + which);
            } else {
            	// make default element to edit
                ZoomElement element = new ZoomElement(type, editor);
                // An unnamed new element takes a default name for its type from the layout.
                if (!element.hasName())
                    element.setName(editor.layout.newElementName(editor.getResources(), element.getType()));

                // New buttons start with one broadcast action on their base state.
                if (element.getType() == ElementType.BUTTON) {
                    element.getBaseState().addAction(new BroadcastAction());
                }

                editor.startElementEditor(-1, element);
            }
        }
	}
}
