/*
 * Moves the selected element to a new layer position as the user drags a seek bar, showing the
 * index in a label.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;
import android.widget.TextView;

class ElementPositionSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TextView label;
    final Edit editor;

    ElementPositionSeekListener(Edit editor, TextView label) {
        this.editor = editor;
        this.label = label;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored, so setting up the bar reorders nothing.
        if (fromUser) {
            label.setText(String.valueOf(progress));
            editor.layout.moveElement(editor.selectedIndex, progress);
            // The selection follows the element; for example, moving from 2 to 5 sets
            // selectedIndex to 5, so later actions still hit it.
            editor.selectedIndex = progress;
            editor.refreshElements();
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {}
}
