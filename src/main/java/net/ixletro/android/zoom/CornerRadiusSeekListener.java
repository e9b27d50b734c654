/*
 * Keeps cornerRadiusText equal to cornerRadiusSeeker's value, so the seek bar is the source and
 * the text field mirrors it. This covers changes made by the plus and minus buttons.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;

class CornerRadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EditElement element;

    CornerRadiusSeekListener(EditElement element) {
        this.element = element;
    }

	/**
	 * Copies the progress unchanged into the corner radius field, for both user and programmatic
	 * changes.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        element.cornerRadiusText.setText(String.valueOf(progress));
    }

	public void onStartTrackingTouch(SeekBar seekBar) {
    }

	public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
