/*
 * Handles the done button of the remote-URL dialog. The trimmed URL is checked against the edited
 * element, and only a valid one closes the dialog. It then sets the text state to source type 2
 * with the chosen refresh interval, puts the URL into the text field with its filter on, and
 * refreshes the style controls and format.
 */
package net.ixletro.android.zoom;

import android.view.View;

class RemoteUrlDoneListener implements View.OnClickListener
{
    final UrlDialog urlDialog;
    final TextElement state;
    final EditElement element;

    RemoteUrlDoneListener(EditElement e, UrlDialog u, TextElement t) { element = e; urlDialog = u; state = t; }

    public void onClick(View v)
    {
        final int frequencyIndex = urlDialog.frequencySpinner.getSelectedItemPosition();
        final String url = Utils.getTrimmedText(urlDialog.text);

        // An invalid URL leaves the dialog open so the user can correct it.
        if (UpdateSchedule.validateUrl(element, url))
        {
            urlDialog.dialog.dismiss();

            state.setSourceType(2);
            // The spinner position indexes frequencySeconds, so their order must match the spinner
            // entries.
            state.setUpdateFreq(UpdateSchedule.frequencySeconds[frequencyIndex]);

            Utils.setFilterEnabled(element.textEdit, true);
            Utils.replaceText(element.textEdit, url);
            // Runs after setSourceType, so the visibility is computed from the state that already
            // holds type 2.
            element.updateTextStyleVisibility(state);
            element.setTextFormat(url);
        }
    }
}
