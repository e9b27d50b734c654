/*
 * Mirrors each picked colour onto a label and moves the seek bar to that colour's alpha.
 */
package net.ixletro.android.zoom;

import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

final class ColorChangeListener implements ColorChangedListener {
    final TextView labelText;
    final SeekBar transSeekBar;

    ColorChangeListener(TextView tv, SeekBar sb) {
        this.labelText = tv;
        this.transSeekBar = sb;
    }

    @Override
    public void onColorChanged(int colour) {
        labelText.setTextColor(colour);
        // Color.alpha takes the top byte, so 0x80FF0000 sets progress 128, within 0 to 255.
        transSeekBar.setProgress(Color.alpha(colour));
    }
}
