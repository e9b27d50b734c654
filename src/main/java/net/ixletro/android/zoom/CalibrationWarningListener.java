/*
 * Dialog click handler that passes the template it was built with to the configure activity's
 * finishWithLayout.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class CalibrationWarningListener implements DialogInterface.OnClickListener {

    final WidgetConfigureActivity activity;
    final Template t;

    CalibrationWarningListener( WidgetConfigureActivity activity, Template t ) {
        this.activity = activity;
        this.t = t;
    }

    /**
     * The which argument is ignored, so every button of the dialog finishes with the stored
     * template.
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithLayout( t );
    }
}
