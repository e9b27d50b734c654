/*
 * Supplies the icon picker grid with one square ImageView per resource id in the owning select's
 * iconIds list. Cell and icon sizes are read from the select, and item ids are the positions.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class IconGridAdapter extends BaseAdapter {
	final IpackIconSelect select;

	IconGridAdapter(IpackIconSelect select){
		this.select = select;
	}

	final public int getCount() { return select.iconIds.size(); }
	final public Object getItem(int position) {	return select.iconIds.get(position); } 
	final public long getItemId(int position) { return position; }

	public View getView(int pos, View viewIn, ViewGroup parent) {
		ImageView iv;

		// Recycled views keep the size and padding they got when first created; only the image is
		// replaced.
		if (viewIn == null){
			iv = new ImageView(select);  
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER); 

			iv.setLayoutParams(new AbsListView.LayoutParams(select.cellSize, select.cellSize));

			// Equal padding centers the icon in the cell. Example: cellSize 96 and iconSize 72
			// give 12 on each side.
			int p = (select.cellSize - select.iconSize) / 2;
			iv.setPadding(p, p, p, p);

		} else 
			iv = (ImageView)viewIn;

		iv.setImageResource((Integer)select.iconIds.get(pos));
		return iv;
	}
}
