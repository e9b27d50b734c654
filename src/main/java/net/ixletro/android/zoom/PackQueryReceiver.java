/*
 * Final receiver of the pack query broadcast. It takes the collected result extras as the pack
 * table and drops every entry that is not installed, has no data or has no label. It then marks
 * the query as finished.
 */
package net.ixletro.android.zoom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

final class PackQueryReceiver extends BroadcastReceiver {
	final PackageManager packageManager;
	
	PackQueryReceiver(final PackageManager packageManager){
		this.packageManager = packageManager;
	}
	
	public void onReceive(Context context, Intent intent) {
		// With true, a missing extras bundle is created empty, so packInfo is never null after
		// this line.
		IpackUtils.packInfo = this.getResultExtras(true);
		// Bad entries are collected first and removed after the loop, since removing keys while
		// iterating keySet could break the iteration.
		List<String> badPacks = new ArrayList<String>();

		for (String packageName: IpackUtils.packInfo.keySet()){
			try {
				if (Utils.isPackageInstalled(packageManager, packageName)){
					Bundle b = IpackUtils.packInfo.getBundle(packageName);
					
					if (b == null){
						AppLog.error("Ipack", "null data: " + packageName);
						badPacks.add(packageName);
						
					} else if (!b.containsKey("net.ixletro.android.ipack.extras.LABEL")){
						AppLog.error("Ipack", "no label " + packageName);
						badPacks.add(packageName);
					}

				} else { 
					// pack answered but its package is not installed
					AppLog.error("Ipack", "package not on device: " + packageName);
					badPacks.add(packageName);
				}
				
			} catch(Exception e){
				AppLog.logException("Ipack", "queryPacks: " + packageName, e);
				badPacks.add(packageName);
			}
		}
		
		for (String badPack: badPacks){
			IpackUtils.packInfo.remove(badPack);
		}

		// Cleared only after cleanup, so a new queryPacks call never sees a half-cleaned table.
		IpackUtils.queryPending = false;
	}

}
