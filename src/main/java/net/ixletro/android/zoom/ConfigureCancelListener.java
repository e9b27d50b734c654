/*
 * When its dialog is cancelled, this listener finishes the configure activity it was built with.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class ConfigureCancelListener implements DialogInterface.OnCancelListener {
    final WidgetConfigureActivity activity;

    ConfigureCancelListener( WidgetConfigureActivity configureActivity ) {
        this.activity = configureActivity;
    }

    public void onCancel(DialogInterface d) {
        activity.finish();
    }
}
