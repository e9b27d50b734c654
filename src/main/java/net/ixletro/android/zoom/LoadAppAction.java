/*
 * Launches a chosen app from a widget click, with type code 1. The app's data is stored as a
 * nested config under "AppData", which the packed constructor reads back into a new AppInfo.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class LoadAppAction extends Action implements PackedSource {
	private AppInfo app = null;
	
	public LoadAppAction(final AppInfo app) {
		type = 1;
		this.app = app;
	}
	
	public LoadAppAction(final PackedObject pbo) {
		super(pbo);
		type = 1;
		
		// Reads the nested bundle that toConfig writes under "AppData".
		app = new AppInfo(new PackedObject(pbo.getNestedBundle("AppData")));    		
	}
	
	public final PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName) {
		// The component is part of how pending intents are matched, so each app gets its own
		// pending intent even though all of them use request code 0.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(app.packageName, app.className));

		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	//------------------------------------------------
	public String getLabel(Context context) {
		return context.getString(R.string.ml_action_load_app) + 
			   " " + app.getLabel(context.getPackageManager());
	}

	@Override
	public PackedObject toConfig(final int copyHint) {
		final PackedObject packed = new PackedObject(getTypeName(), 1);
		super.fillElement(packed, copyHint);
		
		packed.putPacked("AppData", app.toConfig(copyHint));
		
		return packed;	
	}

	public String getTypeName() {
		return "LoadAppAction";
	}

}
