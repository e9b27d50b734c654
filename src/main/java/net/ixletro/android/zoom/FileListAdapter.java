/*
 * Shows FileSelectDialog's list of File entries in a grid: a folder or file icon, a rounded-down
 * size for files, and the name, which loses its extensions when the owner's showExtensions is off.
 * The list object is the dialog's own, so the dialog's in-place changes appear here once it calls
 * notifyDataSetChanged.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    final private FileSelectDialog owner;
    List items;

	public FileListAdapter(FileSelectDialog owner, List itemList) {
        this.owner = owner;
        this.items = itemList;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder viewHolder;

        // A recycled view carries its FileViewHolder in its tag, so only new views are inflated
        // and searched for their children.
        if (convertView == null) {
            convertView = owner.inflater.inflate(R.layout.fileselect_item, null);
            viewHolder = new FileViewHolder(this);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (FileViewHolder) convertView.getTag();

		File f = (File) items.get(position);
		String fn = f.getName();
		
		if (f.isDirectory()) {
			viewHolder.icon.setImageResource(R.drawable.icon_folder);
			viewHolder.size.setVisibility(View.GONE);
		}
		else {
			viewHolder.icon.setImageResource(R.drawable.icon_file);
			viewHolder.size.setVisibility(View.VISIBLE);
			final long flen = f.length();
			String fls;
			// Integer division truncates the size: 1500 bytes shows "1k" and 3,000,000 bytes shows
			// "2M".
			if (flen < 1024)
				fls = Long.toString(flen) + "b";
			else if (flen < 1048576)
				fls = Long.toString(flen / 1024) + "k";
			else
				fls = Long.toString(flen / 1048576) + "M";
			viewHolder.size.setText(fls);
		}
	
		if (!owner.showExtensions) {
			// Two passes each strip one trailing extension of 3 or 4 characters: "x.back.json"
			// becomes "x", "photo.jpeg" becomes "photo", and "a.gz" stays as it is.
			for (int i = 0; i < 2; i++)
			 	fn = fn.replaceAll("[.][^.]{3,4}$", "");
		}
		viewHolder.name.setText(fn);
		
		return convertView;
	}
}
