/*
 * Plain holder that pairs a row's label and icon views with the AppSelectAdapter given at
 * construction.
 */
package net.ixletro.android.zoom;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Per-row view cache, stored as the row view's tag by AppSelectAdapter.
 */
class AppViewHolder 
{
	TextView label;
	ImageView icon;
	final AppSelectAdapter adapter;
	AppViewHolder(final AppSelectAdapter adapter) { this.adapter = adapter; }	
}
