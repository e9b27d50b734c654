/*
 * Minus button that steps the text size seek bar down one notch. The lower bound is zero, and the
 * change goes through setProgress.
 */
package net.ixletro.android.zoom;

import android.view.View;

class TextSizeDecrementListener implements View.OnClickListener
{
    final EditElement element;

    TextSizeDecrementListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        final int progress = element.textSizeSeeker.getProgress();
        // Steps the text size down one. At zero the click does nothing.
        if (progress > 0)
            element.textSizeSeeker.setProgress(progress-1);
    }
}
