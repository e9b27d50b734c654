/*
 * Minus button for the border width. It changes only borderWidthSeeker, so any update of the text
 * comes from the seek bar's own listener.
 */
package net.ixletro.android.zoom;

import android.view.View;

class BorderDecrementListener implements View.OnClickListener
{
    final EditProperties properties;

    BorderDecrementListener(EditProperties e) { properties = e; }

    public void onClick(View view)
    {
        final int progress = properties.borderWidthSeeker.getProgress();
        // Steps the border width down one. At zero the click does nothing.
        if (progress > 0)
            properties.borderWidthSeeker.setProgress(progress-1);
    }
}
