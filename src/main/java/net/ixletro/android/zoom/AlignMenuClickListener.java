/*
 * Runs the alignment option picked for the element at index: snapping its position or size to
 * other elements, or resolving partial overlaps.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class AlignMenuClickListener implements DialogInterface.OnClickListener {
	final Edit editor;
	final String[] options;
	final int index;

	AlignMenuClickListener(Edit edit, String[] options, int index) {
        this.editor = edit;
        this.options = options;
        this.index = index;
    }

	public void onClick(DialogInterface dialog, int which) {
        String text = options[which];

        // Options are matched by label text; a label matching none of the three does nothing.
        if (text.equals(editor.getString(R.string.ml_align_position)))
            editor.snapToOthers(index, false);
        else if (text.equals(editor.getString(R.string.ml_align_size)))
            editor.snapToOthers(index, true);
        else if (text.equals(editor.getString(R.string.ml_align_partial_overlaps)))
            editor.resolveOverlaps(index);
	}
}
