/*
 * Lowers the margin width seek bar by one step per click and stops at zero, so progress never goes
 * negative.
 */
package net.ixletro.android.zoom;

import android.view.View;

class MarginDecrementListener implements View.OnClickListener
{
    final EditProperties properties;

    MarginDecrementListener(EditProperties e) { properties = e; }

    public void onClick(View view)
    {
        final int progress = properties.marginWidthSeeker.getProgress();
        if (progress > 0)
            properties.marginWidthSeeker.setProgress(progress-1);
    }
}
