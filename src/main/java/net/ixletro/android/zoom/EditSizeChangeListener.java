/*
 * Refreshes the editor's layout after a size change, but only for sizes larger than 1 by 1 whose
 * shape matches the orientation. The refresh is posted to the container's looper.
 */
package net.ixletro.android.zoom;

class EditSizeChangeListener implements SizeChangeListener {
    final Edit editor;

    EditSizeChangeListener(Edit edit) {
        this.editor = edit;
    }

    public void onSizeChanged(int w, int h) {
		if ((w > 1) && (h > 1)) {
			// For example, 800 wide by 480 high while in portrait fails this check and is ignored.
			boolean shouldBeOkay =
				CellInfo.isLandscape(editor) ?
						w >= h
					:
						h >= w;
			if (shouldBeOkay) {
				// post it to the looper
				editor.containerLayout.post(new SizeRefreshRunnable(this));
			}
		}
	}
}
