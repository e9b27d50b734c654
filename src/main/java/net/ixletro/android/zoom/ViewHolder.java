/*
 * Per-row cache of the name and size TextViews, attached to each inflated row as its tag.
 */
package net.ixletro.android.zoom;

import android.widget.TextView;

class ViewHolder {
    final LayoutListAdapter adapter;
    TextView nameText, sizeText;

    ViewHolder( LayoutListAdapter adapter ) {
        this.adapter = adapter;
    }
}
