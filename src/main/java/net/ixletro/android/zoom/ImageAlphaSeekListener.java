/*
 * Alpha seek bar listener for an EditElement. User drags copy the value into alphaText and, when
 * updateSample is true, into sampleImage's alpha. Calls to setProgress from code are ignored.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;

class ImageAlphaSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final boolean updateSample;
    final EditElement element;

    ImageAlphaSeekListener(EditElement e, boolean b) { element = e; updateSample = b; }

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			// Copies the alpha seek bar value into its text box. The sample image follows only
			// when updateSample was set.
			element.alphaText.setText(String.valueOf(element.alphaSeeker.getProgress()));

			if (updateSample)
				element.sampleImage.setAlpha(element.alphaSeeker.getProgress());

			// Moves focus to the alpha text box after a drag.
			element.alphaText.setFocusableInTouchMode(true);
			element.alphaText.requestFocus();
		}
	}

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
