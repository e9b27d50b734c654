/*
 * onCreate sizes the grid from the screen density, shows the title bar spinner and starts
 * IconLoadTask. loadIcons fills labelBundle and replaces iconIds with sorted resource ids.
 * refreshGrid installs a fresh IconGridAdapter. Grid taps go to IconClickListener, and the cancel
 * button closes the screen.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This app's own icon pack picker: a grid of the drawables that IconBundleFiller names, loaded by
 * IconLoadTask. A tap returns the icon (IconClickListener).
 */
public class IpackIconSelect extends Activity implements View.OnClickListener
{
	IconLoadTask loadTask;
	List iconIds = new ArrayList();
	Bundle labelBundle = new Bundle();
	int cellSize, iconSize;
	private GridView grid;

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		// Window features must be requested before setContentView, so this line stays above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.gridselect);

		final float density = getResources().getDisplayMetrics().density;
		// Example: at density 2.0 a cell is 144 px and an icon is 96 px. The casts truncate any
		// fraction.
		cellSize = (int)(72 * density);
		iconSize = (int)(48 * density);

		grid = (GridView)findViewById(R.id.grid);
		grid.setColumnWidth(cellSize);
		// AUTO_FIT fits as many cellSize-wide columns as the grid width allows.
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setOnItemClickListener(new IconClickListener(this));
		findViewById(R.id.button_cancel).setOnClickListener(this);

		setProgressBarIndeterminateVisibility(true);
		loadTask = new IconLoadTask(this);
		loadTask.execute(new Boolean[] { true });
	}

	public void onClick(View v)
	{
		// Only the cancel button uses this listener, so a click closes the screen without a
		// choice.
		finish();
	}

	/**
	 * Runs on the load task's thread. Only labelled icons exist in this pack, so all makes no
	 * difference here.
	 */
	void loadIcons(boolean all)
	{
		IconBundleFiller.putIcons(getResources(), labelBundle);
		final Map<Integer, String> labels = new HashMap<Integer, String>();
		final Map<Integer, Integer> resIds = new HashMap<Integer, Integer>();
		final List ids = new ArrayList();
		for (String label : labelBundle.keySet())
		{
			final Integer resId = labelBundle.getInt(label);
			// Two labels with the same resource id add that id to ids twice, while labels keeps
			// only the later label.
			labels.put(resId, label);
			resIds.put(resId, resId);
			ids.add(resId);
		}
		Collections.sort(ids, new IconComparator(this, true, labels, resIds));
		// Assigned only after the sort, so iconIds never holds a partly built list.
		iconIds = ids;
	}

	void refreshGrid()
	{
		grid.setAdapter(new IconGridAdapter(this));
	}
}
