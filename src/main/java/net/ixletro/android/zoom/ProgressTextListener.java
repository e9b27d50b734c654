package net.ixletro.android.zoom;

import android.widget.SeekBar;

class ProgressTextListener implements SeekBar.OnSeekBarChangeListener
{
    final boolean visible;
    final EditElement element;

    ProgressTextListener(EditElement e, boolean b) { element = e; visible = b; }

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			// Copies the alpha seek bar value into its text box. The sample image follows only
			// when visible was set.
			element.alphaText.setText(String.valueOf(element.alphaSeeker.getProgress()));

			if (visible)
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
