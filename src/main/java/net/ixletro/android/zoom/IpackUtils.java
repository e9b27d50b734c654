/*
 * Static helpers for icon packs that are found by broadcast. queryPacks sends an ordered query
 * whose final PackQueryReceiver stores the cleaned-up answers in packInfo. Label listing,
 * label-to-package lookup and icon picker intents all read that shared bundle. URI helpers convert
 * between ipack URIs and android.resource drawable URIs.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Arrays;

public abstract class IpackUtils {
	/**
	 * Keyed by package name; each value is a bundle holding that pack's LABEL. It stays null until
	 * the first query result arrives.
	 */
	static Bundle packInfo = null;
	/**
	 * Set before the broadcast and cleared by PackQueryReceiver, so only one query is in flight at
	 * a time.
	 */
	static boolean queryPending = false;

	/**
	 * Uses the store scheme when a market app is installed, and a web page otherwise.
	 */
	public static Intent marketIntent(PackageManager packageManager){
		return new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
				Utils.isMarketInstalled(packageManager) ?
					"market://search?q=ipack" :
					"http://ipack.example/download.html"));
	}

	public static Uri toIpackUri(final Uri uri){
		return Uri.parse("ipack://" + uri.getAuthority() + uri.getPath());
	}

	public static Uri fromIpackUri(final Uri uri){
		return drawableUri(uri.getAuthority(), uri.getPath().substring(1));
	}

	public static Uri drawableUri(String packageName, String imageName){
		return Uri.parse("android.resource://" + packageName + "/drawable/" + imageName);
	}

	/**
	 * Linear search that returns the first package with an exactly equal label, or null. packInfo
	 * must be non-null by the time this is called.
	 */
	public static String packageForLabel(final String targetLabel){
		String p = null;
		for (String packageName: packInfo.keySet()){
			if (packInfo.getBundle(packageName).getString("net.ixletro.android.ipack.extras.LABEL").equals(targetLabel)){
				p = packageName;
				break;
			}
		}
		
		return p;
	}

	public static void queryPacks(final Context context, final boolean force){
		// Nothing is sent when info exists and no force is asked for, or when a query is already
		// pending; in that case even force is ignored.
		if ((packInfo == null) || force){
			if (!queryPending){
				queryPending = true;

				// query all icon packs
				PackageManager packageManager = context.getPackageManager();
				PackQueryReceiver resultReceiver = new PackQueryReceiver(packageManager);

				Intent q = new Intent("net.ixletro.android.ipack.actions.QUERY_PACKS");
				// The ordered broadcast starts with RESULT_OK and no extras; resultReceiver runs
				// last and reads the accumulated result extras.
				context.sendOrderedBroadcast(q, null, resultReceiver, null, Activity.RESULT_OK, null, null);
			}
		}
	}
		
	public static String[] getLabels(){
		String[] labels;
		
		// Before any query result arrives, this returns an empty array rather than null.
		if (packInfo == null)
			labels = new String[0];
		else {
			// sorted pack list (for display)
			labels = new String[packInfo.size()];

			int i=0;
			for (String packageName: packInfo.keySet()){
				labels[i++] = packInfo.getBundle(packageName).getString("net.ixletro.android.ipack.extras.LABEL");
			}

			// Natural String order, so it is case-sensitive; duplicate labels appear once for each
			// pack.
			Arrays.sort(labels);
		}

		return labels;
	}
	
	public static Intent iconSelectIntent(final String packageName){
		// Example: package p targets component p.IpackIconSelect.
		return new Intent("net.ixletro.android.ipack.actions.ICON_SELECT").setComponent(
				new ComponentName(packageName, packageName + ".IpackIconSelect"));
	}
}
