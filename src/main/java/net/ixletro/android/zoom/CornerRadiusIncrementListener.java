/*
 * Plus button for an EditElement's corner radius. It only moves cornerRadiusSeeker, so it can
 * never push the value past the maximum the seek bar allows.
 */
package net.ixletro.android.zoom;

import android.view.View;

class CornerRadiusIncrementListener implements View.OnClickListener
{
    final EditElement element;

    CornerRadiusIncrementListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        final int progress = element.cornerRadiusSeeker.getProgress();
        // Steps the corner radius up one and stops at the seek bar maximum.
        if (progress < element.cornerRadiusSeeker.getMax())
            element.cornerRadiusSeeker.setProgress(progress+1);
    }
}
