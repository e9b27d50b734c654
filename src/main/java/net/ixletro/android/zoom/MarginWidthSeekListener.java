/*
 * Copies the margin width seek bar's progress into the owner's text field on every change, whether
 * the user made it or code did, such as MarginIncrementListener. The start and end of touch
 * tracking are ignored.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;

class MarginWidthSeekListener implements SeekBar.OnSeekBarChangeListener {
    final private EditProperties owner;
    MarginWidthSeekListener(EditProperties owner) { this.owner = owner; }
    public void onStartTrackingTouch(SeekBar seekBar) {
	}
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		owner.marginWidthText.setText(String.valueOf(progress));
	}
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
