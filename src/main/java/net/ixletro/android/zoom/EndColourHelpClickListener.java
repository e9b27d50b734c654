/*
 * Help button handler that shows the end colour help text under the end colour label, using the
 * given EditElement for the message.
 */
package net.ixletro.android.zoom;

import android.view.View;

class EndColourHelpClickListener implements View.OnClickListener
{
    final EditElement element;

    EndColourHelpClickListener(EditElement e) { element = e; }

    public void onClick(View view)
    {
        // Shows help text for the end colour setting in a titled message.
        Messages.showTitledTextRes(element, R.string.fl_end_colour, R.string.fh_end_colour);
    }
}
