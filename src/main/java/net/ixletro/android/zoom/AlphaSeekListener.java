/*
 * Applies the seek bar's progress to the colour picker as alpha, redraws the picker, and tints a
 * preview text with the resulting colour.
 */
package net.ixletro.android.zoom;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ColorPickerView pickerView;
    final TextView previewText;

    AlphaSeekListener(ColorPickerView cpv, TextView tv) {
        this.pickerView = cpv;
        this.previewText = tv;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are skipped, so only drags
        // change the picker's alpha.
        if (fromUser) {
            pickerView.setAlpha(progress);
            // invalidate schedules a redraw so the picker shows the new alpha.
            pickerView.invalidate();
            int colour = pickerView.getColour();
            // fully transparent text would be invisible, so show it in grey
            if (Color.alpha(colour) == 0) {
                colour = Color.GRAY;
            }
            previewText.setTextColor(colour);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
