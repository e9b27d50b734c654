/*
 * Keeps the border width text field showing borderWidthSeeker's value, so the seek bar is the
 * source of the value and the text only mirrors it. This includes the setProgress calls made by
 * the plus and minus buttons.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;

class BorderWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final EditProperties owner;
    BorderWidthSeekListener(EditProperties owner) {this.owner = owner; }

    public void onStartTrackingTouch(SeekBar seekBar) {}

	/**
	 * Copies every progress value, from the user or from code, into the border width text field.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The text is a whole number between 0 and the seek bar maximum.
		owner.borderWidthText.setText(String.valueOf(progress));
	}

	public void onStopTrackingTouch(SeekBar seekBar) {}
}
