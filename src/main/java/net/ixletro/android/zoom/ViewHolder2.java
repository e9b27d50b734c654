package net.ixletro.android.zoom;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Per-row view cache, stored as the row view's tag by AppSelectAdapter.
 */
class ViewHolder2 
{
	TextView label;
	ImageView icon;
	final AppSelectAdapter adapter;
	ViewHolder2(final AppSelectAdapter adapter) { this.adapter = adapter; }	
}
