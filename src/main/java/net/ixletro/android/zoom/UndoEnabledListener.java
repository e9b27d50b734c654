/*
 * Callback that receives whether an undo is available and enables or disables the doodle undo
 * button to match.
 */
package net.ixletro.android.zoom;

/**
 * Keeps the undo button's enabled state matched to the reported undo availability.
 */
class UndoEnabledListener implements ResultListener {
    final EditElement element;

    UndoEnabledListener(EditElement element) {
        this.element = element;
    }

	/**
	 * True enables the button and false disables it.
	 */
	public void onResult(boolean undoEnabled) {
        element.doodleUndoButton.setEnabled(undoEnabled);
    }
}
