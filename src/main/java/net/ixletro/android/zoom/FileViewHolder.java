/*
 * Holds the name, size and icon views of one grid item, so FileListAdapter can refill a recycled
 * view without looking them up again.
 */
package net.ixletro.android.zoom;

import android.widget.ImageView;
import android.widget.TextView;

class FileViewHolder {
    final private FileListAdapter owner;
    FileViewHolder(FileListAdapter owner) {this.owner = owner; }

    public TextView name, size;
	public ImageView icon;
}
