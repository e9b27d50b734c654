/*
 * Shows a titled warning on the EditProperties screen when the attached view is clicked, using
 * fixed title and message resources.
 */
package net.ixletro.android.zoom;

import android.view.View;

class ProviderWarningListener implements View.OnClickListener
{
    final EditProperties properties;

    ProviderWarningListener(EditProperties e) { properties = e; }

    public void onClick(View view)
    {
        Messages.showTitledTextRes(properties, R.string.word_warning, R.string.dc_provider_not_enabled);
    }
}
