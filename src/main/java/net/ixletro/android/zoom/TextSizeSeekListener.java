/*
 * Shows the text size chosen on a seek bar in the element editor's label.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;

class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EditElement element;

    TextSizeSeekListener(EditElement element) {
        this.element = element;
    }

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is progress plus 6, so progress 0 shows 6 and progress 10 shows 16.
        element.textSizeText.setText(String.valueOf(5+progress+1));
    }

	public void onStartTrackingTouch(SeekBar seekBar) {
    }

	public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
