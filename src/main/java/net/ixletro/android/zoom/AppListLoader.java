/*
 * Loads the app list for an AppSelectDialog on a background thread and stores it in the dialog's
 * apps field. Back on the UI thread it clears loadTask, hides the loading state, installs a grid
 * adapter and makes allToggle clickable again.
 */
package net.ixletro.android.zoom;

import android.os.AsyncTask;

public class AppListLoader extends AsyncTask<Boolean, Void, Boolean> {

	final AppSelectDialog owner;
	
	public AppListLoader(final AppSelectDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected Boolean doInBackground(final Boolean... params) {
		return loadApps(params);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		onLoaded(result);
	}

	/**
	 * Reads only params[0], so execute must be given at least one Boolean.
	 */
	public Boolean loadApps(final Boolean... params) {
		AppLog.debug("AppSelectDialog", "load app list (" +
				params[0] + ")");
		owner.apps =
				AppSelectDialog.getAppList(owner.getContext(),
						owner.packageManager,
						params[0]);
		return true;
	}

	protected void onLoaded(final Boolean b) {
		owner.loadTask = null;
		owner.showLoading(false);
		if (b)
			owner.grid.setAdapter(new AppSelectAdapter(owner));
		owner.allToggle.setClickable(true);
	}

}
