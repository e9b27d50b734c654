/*
 * Minus button for an EditElement's corner radius. It only moves cornerRadiusSeeker, and the seek
 * bar's own listener reflects the change in the text.
 */
package net.ixletro.android.zoom;

import android.view.View;

class CornerRadiusDecrementListener implements View.OnClickListener
{
    final EditElement element;

    CornerRadiusDecrementListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        final int progress = element.cornerRadiusSeeker.getProgress();
        // Steps the corner radius down one. At zero the click does nothing.
        if (progress > 0)
            element.cornerRadiusSeeker.setProgress(progress-1);
    }
}
