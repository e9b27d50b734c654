/*
 * Runs the chosen context-menu entry on the editor's selected element. The entries cover deletion,
 * reordering, active state, alignment, fitting to the widget, toggling visibility and copying to
 * the shared clipboard.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

import java.util.List;

class ElementMenuClickListener implements DialogInterface.OnClickListener {
	final Edit editor;
	final List items;
	final ZoomElement element;

	ElementMenuClickListener(Edit edit, List items, ZoomElement element) {
        this.editor = edit;
        this.items = items;
        this.element = element;
    }

	public void onClick(DialogInterface dialog, int which) {
        String text = (String)items.get(which);

        // Entries are matched by label text; an unmatched label does nothing.
        if (text.equals(editor.getString(R.string.ml_delete)))
            editor.confirmDeleteElement();
        else if (text.equals(editor.getString(R.string.ml_change_order)))
            editor.showLayerIndexDialog();
        else if (text.equals(editor.getString(R.string.ml_set_active_state)))
            editor.showActiveStateDialog();
        else if (text.equals(editor.getString(R.string.ml_element_alignment)))
            editor.showAlignmentMenu(editor.selectedIndex);
        else if (text.equals(editor.getString(R.string.ml_fit_element_to_widget))) {
            // Bounds are reset first, then the element is redrawn so the change shows.
            editor.initElementBounds(editor.layout.getElementAt(editor.selectedIndex));
            editor.drawElement(editor.selectedIndex, true);
        } else if (text.equals(editor.getString(R.string.ml_element_visible))) {
            // Visibility is toggled on the element given at construction, while the other entries
            // go through selectedIndex.
            element.setVisible(!element.isVisible());
            editor.drawElement(editor.selectedIndex, true);
        } else if (text.equals(editor.getString(R.string.ml_copy))) {
            // clipboardElement is static on Edit, so it outlives this editor and is what the
            // add-element list pastes from.
            Edit.clipboardElement = editor.layout.getElementAt(editor.selectedIndex).copy(true);
        }
	}
}
