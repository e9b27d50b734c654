/*
 * Seek bar listener that lets the user pick the active state of a ZoomElement in the editor. A
 * user drag shows that state's condition description, makes the state active and redraws the
 * element at the editor's selected index.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;
import android.widget.TextView;

class ActiveStateSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Edit editor;
    final TextView label;
    final ZoomElement element;

    ActiveStateSeekListener(Edit editor, TextView label, ZoomElement element) {
        this.editor = editor;
        this.label = label;
        this.element = element;
    }

    /**
     * Only user drags count. Progress starts at 0 and states start at 1, so progress 0 selects
     * state 1, which is then drawn.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int state = 1 + progress;
            // The label is updated before the state is made active.
            label.setText(element.getState(state).getConditionDescription(editor.getResources()));
            element.setActiveState(state);
            // The redraw goes by editor.selectedIndex, not by element itself.
            editor.drawElement(editor.selectedIndex, true);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {}
}
