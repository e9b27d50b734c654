/*
 * Lets the user pick an installed activity from a grid, and getSelected returns the choice once
 * the dialog closes. The list for each mode (all, or dock and launcher only) is built into one of
 * two static lists that every dialog instance shares, and it is reused until it is empty or
 * invalidated. An uncached mode starts a background AppListLoader; a cached one fills the grid at
 * once.
 */
package net.ixletro.android.zoom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static caches, one per mode; getAppList fills them in place, so the list it returns is the
	 * cache object itself.
	 */
	private static List<AppInfo>
		appListCache    = new ArrayList<AppInfo>(),
		appListCacheAll = new ArrayList<AppInfo>();

	/**
	 * showAll is static, so the toggle setting carries over to later dialogs; cacheInvalid makes
	 * the next cache read clear both lists.
	 */
	private static boolean
		showAll = false,
		cacheInvalid = false;

	/**
	 * Backs the grid; loadApps sets it to one of the static caches.
	 */
	List<AppInfo> apps;

	GridView grid;
	ToggleButton allToggle;
	private AppInfo selected = null;
	AppListLoader loadTask = null;
    private TextView waitText = null;
	
	PackageManager packageManager;
	LayoutInflater inflater;

	public AppSelectDialog(Context context){
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		packageManager = context.getPackageManager();
		
		// Without a package manager, no views are set up and nothing is loaded.
		if (packageManager == null)
			AppLog.error("AppSelectDialog", "no package manager");
		else {
			inflater = LayoutInflater.from(context);

			setupViews();
			loadApps(showAll);
		}
	}

	public static synchronized List<AppInfo> getAppList(final Context context, PackageManager packageManager, boolean showAll){
		// Null here means this mode's cache is empty or was just cleared, so addList below starts
		// empty and stays index-aligned with sortedLabels.
		List<AppInfo> l = getCachedList(showAll);
		
		if (l == null){
			AppLog.debug("AppSelectDialog", "getAppList: " + showAll);

			// Categories come from a set, so their order is not fixed; an activity found under
			// several categories is kept once by the key check below.
			Set<String> categories = new HashSet<String>();
			categories.add(Intent.CATEGORY_DESK_DOCK);
			categories.add(Intent.CATEGORY_CAR_DOCK);
			if (showAll)
				categories.add(Intent.CATEGORY_DEFAULT);

			categories.add(Intent.CATEGORY_LAUNCHER);

			List<String> sortedLabels = new ArrayList<String>();
			Set<String> names = new HashSet<String>();

			final Iterator<String> it = categories.iterator();
			
			List<AppInfo> addList = showAll ? appListCacheAll : appListCache;

			// home activities are added to the results of each category
			List homes = Utils.queryHomeActivities(packageManager);

			while(it.hasNext()){			
				String category = it.next();
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(category);

				List<ResolveInfo> ais = 
					packageManager.queryIntentActivities(i, 0);

				if (ais != null){

					if (!Utils.isNullOrEmpty(homes))
						ais.addAll(homes);
				
					for (ResolveInfo ai: ais) {

						ActivityInfo activityInfo = ai.activityInfo;
						if (activityInfo != null){
							String name = activityInfo.name;

							// unique key 
							String key = activityInfo.packageName + "." + activityInfo.name;
							
							// The first hit for an activity wins; later hits from other categories
							// or from the appended home list are skipped.
							if (!names.contains(key)){
								names.add(key);
									
								CharSequence cs = activityInfo.loadLabel(packageManager);

								String label = (cs == null) ? "???" : cs.toString();
									
								if (label != null){
									// insertion sort
									int insertionIndex = 0;
									int count = sortedLabels.size();
										
									// Stops at the first label that sorts after the new one,
									// ignoring case, so equal labels keep their arrival order.
									// Example: with [alpha, Camera], 'beta' passes alpha, stops at
									// Camera, and is inserted at index 1.
									while ((insertionIndex < count) &&
										(label.compareToIgnoreCase(sortedLabels.get(insertionIndex)) >= 0))
										insertionIndex++;
										
									addList.add(insertionIndex, new AppInfo(activityInfo.packageName, name, label));
									sortedLabels.add(insertionIndex, label);
								}
							}
						}
					}
				}
			}
			
			AppLog.debug("AppSelectDialog", "getAppList: done");
					
			// If no activity was found, the cache stays empty and the next call queries the
			// package manager again.
			l = addList;
		}
		
		return l;
	}

	private static synchronized List<AppInfo> getCachedList(boolean allShowing){
		List<AppInfo> l = null;
		
		// Invalidation clears both caches and still returns null, which forces a rebuild.
		if (cacheInvalid){
			appListCache.clear();
			appListCacheAll.clear();
			cacheInvalid = false;
			
		} else {
			if (allShowing){
				if (appListCacheAll.size() > 0)
					l = appListCacheAll;
			} else {
				if (appListCache.size() > 0)
					l = appListCache;
			}
		}
		
		return l;
	}
	
	private void loadApps(boolean showAll){
		List<AppInfo> l = getCachedList(showAll);
		
		if (l == null){
			// The toggle cannot be clicked while the background load runs.
			allToggle.setClickable(false);
			
			showLoading(true);
			loadTask = new AppListLoader(this);
			loadTask.execute(new Boolean[]{showAll});
			
		} else {		
			showLoading(false);
		
			apps = l;
			grid.setAdapter(new AppSelectAdapter(this));
		}
	}
	
	/**
	 * Only marks the caches; the clearing itself happens on the next getCachedList call.
	 */
	public static void invalidateCache(){
		cacheInvalid = true;
	}
	
	final void showLoading(final boolean loading){
		if (loading){
            waitText.setVisibility(View.VISIBLE);
            grid.setVisibility(View.INVISIBLE);
		} else {
            waitText.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
        }
	}

	private void setupViews(){
        setContentView(R.layout.appselect);

        waitText = (TextView)findViewById(R.id.please_wait_text);
        waitText.setText(getContext().getString(R.string.hint_loading_apps));

        findViewById(R.id.button_cancel).setOnClickListener(this);
        
        allToggle = (ToggleButton)findViewById(R.id.button_all);
        allToggle.setOnClickListener(this);
        
		grid = (GridView)findViewById(R.id.target_grid);
		grid.setOnItemClickListener(this);
		
		allToggle.setChecked(showAll);
	}

	private void cancelLoad(){
		if (loadTask != null)
			loadTask.cancel(true);
	}

	public AppInfo getSelected() { return selected; }
	
	public void reload(){
		// State is saved before setupViews replaces the content view, then restored onto the new
		// views before the list is reloaded.
		Bundle b = this.onSaveInstanceState();
		setupViews();
		this.onRestoreInstanceState(b);
		loadApps(showAll);
	}

	public void onClick(View v){
		if (allToggle.equals(v)){
			showAll = allToggle.isChecked();
			loadApps(showAll);
			
		} else {
			if (v.getId() == R.id.button_cancel){
				// The load task is cancelled with interruption before the dialog closes; selected
				// is not set on this path.
				cancelLoad();
				cancel();
			}
		}
	}

	public void onItemClick(AdapterView p, View v, int pos, long id){
		selected = apps.get(pos);
		AppLog.debug("AppSelectDialog", "NAME:" + selected.className);
		AppLog.debug("AppSelectDialog", "PKG:" + selected.packageName);
		dismiss();
	}

}
