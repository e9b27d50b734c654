package net.ixletro.android.zoom;

import android.view.View;
import android.widget.SeekBar;

class SeekBarIncrementListener2 implements View.OnClickListener {
    private final EditProperties owner;
    SeekBarIncrementListener2(EditProperties owner) { this.owner = owner; }
    @Override
    public void onClick(View v) {
        final int progress = owner.marginWidthSeeker.getProgress();
        // Adds one to the margin seek bar but never goes past its maximum, so repeated clicks stop
        // at the limit.
        if (progress < owner.marginWidthSeeker.getMax()) {
            SeekBar bar = owner.marginWidthSeeker;
            bar.setProgress(progress + 1);
        }
    }
}
