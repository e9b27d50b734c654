/*
 * Plus button for the border width. It raises borderWidthSeeker by one step and changes nothing
 * else, so the seek bar's own listener must update any text.
 */
package net.ixletro.android.zoom;

import android.view.View;

class BorderIncrementListener implements View.OnClickListener
{
    final EditProperties properties;

    BorderIncrementListener(EditProperties e) { properties = e; }

    public void onClick(View view)
    {
        final int progress = properties.borderWidthSeeker.getProgress();
        // Steps the border width up one unless it is already at the seek bar maximum.
        if (progress < properties.borderWidthSeeker.getMax())
            properties.borderWidthSeeker.setProgress(progress+1);
    }
}
