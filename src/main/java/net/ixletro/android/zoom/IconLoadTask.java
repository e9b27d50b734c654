/*
 * Loads the icon picker's icons on a background thread, then refreshes the grid and hides the
 * title-bar progress indicator on the UI thread.
 */
package net.ixletro.android.zoom;

import android.os.AsyncTask;

public class IconLoadTask extends AsyncTask {
	final IpackIconSelect select;

	public IconLoadTask(IpackIconSelect select){
		this.select = select;
	}
	
	public Boolean loadIcons(final Boolean... bb){
		boolean all = bb[0];
		select.loadIcons(all);
		return true;
	}
	
	/**
	 * loadTask is cleared before the refresh, and any exception from these UI calls is discarded.
	 */
	protected void finishLoad(final Boolean b){
		try {
			select.loadTask = null;
			
			select.refreshGrid();
			select.setProgressBarIndeterminateVisibility(false);
		} catch(Exception e){
			// ignored
		}
	}

	/**
	 * The raw AsyncTask passes the execute arguments through unchanged. execute must receive a
	 * Boolean array, otherwise this cast throws.
	 */
	public Object doInBackground(Object... o){ return loadIcons((Boolean[])o); }
	protected void onPostExecute(Object b){ finishLoad((Boolean)b); }
}
