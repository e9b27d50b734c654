/*
 * Adapts parallel label and icon-resource arrays into rows, each showing an icon beside its text.
 * One constructor copies from lists into new arrays; the other keeps the given arrays.
 */
package net.ixletro.android.zoom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class IconTextAdapter extends BaseAdapter {

	private String[] labels;
	private int[] iconIds;
	private LayoutInflater inflater;

	/**
	 * Both lists are copied element by element. A null in the icon list fails on unboxing, and the
	 * icon list needs at least as many entries as labels because getView indexes both by position.
	 */
	public IconTextAdapter(LayoutInflater inflater, final List labelsList, final List iconIdList){
		labels = new String[labelsList.size()];

		int i=0;
		for (String label: (List<String>)labelsList)
			labels[i++] = label;

		iconIds = new int[iconIdList.size()];

		i=0;
		for (int iconId: (List<Integer>)iconIdList)
			iconIds[i++] = iconId;

		this.inflater = inflater;
	}

	/**
	 * The caller's arrays are kept as they are, so later changes to them show up in the rows.
	 */
	public IconTextAdapter(LayoutInflater inflater, final String[] labels, final int[] icons){
		this.inflater = inflater;
		this.labels = labels;
		this.iconIds = icons;
	}

	/**
	 * The row count comes from labels only.
	 */
	public final int getCount(){
		return labels.length;
	}

	public final Object getItem(int position){
		return labels[position];
	}

	public final long getItemId(int position){
		return position;
	}

	public View getView(int position, View v, ViewGroup vg){
		// a new row view is inflated every time

		View view = inflater.inflate(R.layout.list_item_icon_text, null);

		TextView mainText = (TextView) view.findViewById (R.id.text);
		ImageView image = (ImageView) view.findViewById(R.id.icon);

		image.setImageResource(iconIds[position]);
		mainText.setText(labels[position]);

		return view;

	}


}
