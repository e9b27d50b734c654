/*
 * Seek bar listener that mirrors the text width scale into its text field as a decimal; touch
 * start and stop are ignored.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;

class TextScaleSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final EditElement element;

    TextScaleSeekListener(EditElement e) { element = e; }

	/**
	 * Calls to setProgress from code report fromUser as false, so setting the bar programmatically
	 * leaves the text field as it is.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags update the text. Progress is in hundredths, so 150 shows as 1.5.
		if (fromUser)
			element.textScaleXText.setText(String.valueOf(((float) progress)/100));
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
