/*
 * Raises the owner's margin width seek bar by one step on each click, and stops at getMax so
 * progress never goes past the bar's range.
 */
package net.ixletro.android.zoom;

import android.view.View;

class MarginIncrementListener implements View.OnClickListener {
    private final EditProperties owner;
    MarginIncrementListener(EditProperties owner) { this.owner = owner; }
    @Override
    public void onClick(View v) {
        final int progress = owner.marginWidthSeeker.getProgress();
        if (progress < owner.marginWidthSeeker.getMax()) {
            owner.marginWidthSeeker.setProgress(progress + 1);
        }
    }
}
