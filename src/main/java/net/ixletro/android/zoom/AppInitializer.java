/*
 * Runs the process-wide startup steps exactly once: logging first, then cell defaults and receiver
 * registrations. The saved widget list is loaded once and shared by the download service and the
 * file watcher, and a forced icon pack query comes last.
 */
package net.ixletro.android.zoom;

import android.content.Context;

import java.util.List;

public class AppInitializer {
	private static boolean initialized = false;
	
	// runs only once per process
	public static synchronized void initialize(final Context context){
		if (!initialized){
			AppLog.init(context);
			CellInfo.initDefaults(context);
			IntentReceiver.updateRegistrations(context);
			final List widgets = WidgetStore.loadValid(context);
			DownloadService.initFromWidgets(context, widgets);
			FileWatcher.initFromWidgets(context, widgets);
			IpackUtils.queryPacks(context, true);
			
			initialized = true;
		}
	}
}
