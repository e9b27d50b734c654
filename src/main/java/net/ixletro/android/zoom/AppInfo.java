/*
 * Identifies one activity by package and class name, with an optional cached label, and looks up
 * its component, label and icon through a PackageManager. toConfig writes only the two names under
 * data type "AppData", and the PackedObject constructor reads just those back, so a label passed
 * to a constructor is not persisted; getLabel loads it again later. Icon lookup runs
 * getComponentName, then getIconId, then resolveIconUri, which turns the icon resource into a
 * drawable URI, either by entry name or by numeric id.
 */
package net.ixletro.android.zoom;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class AppInfo implements PackedSource {
	String packageName, className, label = null;

	public AppInfo(String packageName, String className, String label) {
		this.packageName = packageName;
		this.className = className;
		this.label = label;
	}
	
	public AppInfo(String packageName, String className) {
		this.packageName = packageName;
		this.className = className;
	}
	
	public AppInfo(PackedObject po) {
		packageName = po.getString("packageName");
		className = po.getString("className");
	}

	public int getIconId(PackageManager pm) {
		// Stays -1 when the activity cannot be found; getIconResource itself gives 0 when the
		// activity has no icon, and resolveIconUri tells the two apart.
		int iconId = -1;
		try {
			ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
			iconId = ai.getIconResource();
		}
		catch (NameNotFoundException e) {
			AppLog.logException("AppInfo", "getIconID", e);
		}
		return iconId;
	}
	
	public ComponentName getComponentName() {
		return new ComponentName(packageName, className);
	}

	public Uri resolveIconUri(Context context) {
		Uri result = null;

		PackageManager pm = context.getPackageManager();
		int iconId = getIconId(pm);
		AppLog.debug("AppInfo", "ICON ID: " + iconId);

		try {
			// 0 is no icon at all, -1 no activity.
			if (iconId > 0) {
				Resources appRes = pm.getResourcesForApplication(packageName);
				if (appRes == null)
					AppLog.warn("AppInfo", "no resources for " + packageName + " / " + className);
				else {
					String iconResName = appRes.getResourceEntryName(iconId);
					int drawableId = appRes.getIdentifier(iconResName, "drawable", packageName);
					if (iconResName == null) {
						AppLog.warn("AppInfo", "no resource name for " + packageName + "/" + className + " id: " + iconId);
					}
					else {
						// getIdentifier gives 0 when the entry name does not resolve to a drawable
						// of that package; the numeric id is then used as the name instead, so id
						// 42 gives drawableUri(packageName, "42").
						if (drawableId == 0)
							result = IpackUtils.drawableUri(packageName, String.valueOf(iconId));
						else
							result = IpackUtils.drawableUri(packageName, iconResName);
					}
				}
			}
		}
		catch (NameNotFoundException e) {
			AppLog.logThrowable("AppInfo", "no activity " + packageName + "/" + className, e);
		}
		return result;
	}

	@Override
	public PackedObject toConfig(int copyHint) {
        PackedObject po = new PackedObject(getDataType(), 1);
        po.putString("packageName", packageName);
        po.putString("className", className);
        return po;
    }

    /**
     * Builds a URI with the icon: scheme around getIconFileName, for example icon:com.ex.main.png.
     */
    public Uri getIconLink(Context context) {
    	return Uri.parse("icon:" + getIconFileName());
    }

    public String getDataType() { return "AppData"; }
    
    public String getLabel(PackageManager pm) {
		if (label == null) {
			// The placeholder is assigned before the lookup, so any failure leaves it in the
			// field, and later calls return it without retrying.
			label = "<error loading label>"; 
			try {
				ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), 0);
				CharSequence labelCS = activityInfo.loadLabel(pm);
				label = labelCS.toString();
			}
			catch (NameNotFoundException e) {
			}
			catch (Exception e) {
			}
		}
		return label;
	}

	/**
	 * Returns null when the activity is not found or loading the icon runs out of memory.
	 */
	public Drawable getIcon(PackageManager pm) {
		try {
			return pm.getActivityIcon(getComponentName());
		}
		catch (NameNotFoundException e) {
		}
		catch (OutOfMemoryError e) {
			AppLog.logThrowable("AppInfo", "getIcon", e);
		}
		return null;
	}

	/**
	 * A class name that starts with the package name loses that prefix plus one separator
	 * character: package "com.ex" with class "com.ex.Main" gives "com.ex.main.png". Other class
	 * names are kept whole, and both parts are lowercased.
	 */
	public String getIconFileName() {
		final String clsNm = (className.startsWith(packageName)) ?
				className.substring(packageName.length() + 1) : className;

		return packageName.toLowerCase() + "." + clsNm.toLowerCase() + ".png";
	}
}
