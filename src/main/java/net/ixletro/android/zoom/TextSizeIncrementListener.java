/*
 * Plus button that steps the text size seek bar up one notch. The upper bound is the bar's getMax;
 * the decrement listener keeps the matching lower bound of zero.
 */
package net.ixletro.android.zoom;

import android.view.View;

class TextSizeIncrementListener implements View.OnClickListener
{
    final EditElement element;

    TextSizeIncrementListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        final int progress = element.textSizeSeeker.getProgress();
        // Steps the text size up one unless it is already at the seek bar maximum.
        if (progress < element.textSizeSeeker.getMax())
            element.textSizeSeeker.setProgress(progress+1);
    }
}
