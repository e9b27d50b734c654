/*
 * Turns seek bar movement into the doodle brush width and width label; only user-driven changes
 * apply, so progress set in code leaves the paint alone.
 */
package net.ixletro.android.zoom;

import android.widget.SeekBar;

class StrokeWidthListener implements SeekBar.OnSeekBarChangeListener
{
    final EditElement element;

    StrokeWidthListener(EditElement e) { element = e; }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            // Width is progress plus 2, so progress 0 gives width 2 and progress 10 gives 12.
            final int width = progress + 2;
            element.doodleView.getPaint().setStrokeWidth(width);
            element.setBrushWidthText(width);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
