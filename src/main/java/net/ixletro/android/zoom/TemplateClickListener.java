/*
 * Dialog list click handler that opens the clicked template in the configure activity's editor.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

class TemplateClickListener implements DialogInterface.OnClickListener {
    final WidgetConfigureActivity activity;
    final LayoutListAdapter adapter;

    TemplateClickListener( WidgetConfigureActivity activity, LayoutListAdapter adapter ) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int position) {
        // The position is resolved through getLayout, so it follows the adapter's current sort
        // order.
        activity.openEditor( adapter.getLayout( position ) );
    }
}
