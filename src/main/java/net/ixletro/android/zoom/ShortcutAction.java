/*
 * An action of type 7 that launches a stored intent URI as an activity and shows a label. It is
 * built either directly or from a PackedObject. toConfig writes the base fields through
 * fillElement, then the "intent" and "label" keys, which the restoring constructor reads back.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

public class ShortcutAction extends Action implements PackedSource {
	private String intentUri;
	private String label;
	
	public ShortcutAction(String label, String uri) {
		// Both constructors set type 7.
		type = 7;
		AppLog.debug("SA", "set uri: " + uri);
		intentUri = uri;
		this.label = label;
	}

	public ShortcutAction(PackedObject pbo) {
		super(pbo);
		type = 7;
		// Keys must match those written in toConfig.
		intentUri = pbo.getString("intent");
		label = pbo.getString("label");
	}

	@Override
	final public PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName) {
		// This stays null if the URI fails to parse, so callers get null rather than an exception.
		PendingIntent pendingActionIntent = null;
		try {
			// widgetId is the request code, so each widget gets its own PendingIntent;
			// FLAG_UPDATE_CURRENT refreshes an existing match.
			pendingActionIntent = PendingIntent.getActivity(context, widgetId, Intent.parseUri(intentUri, 0), PendingIntent.FLAG_UPDATE_CURRENT);
		} catch( URISyntaxException ex ) {
			AppLog.error("SA", "bad uri intent syntax: " + intentUri);
		}
		return pendingActionIntent;
	}
	
	@Override
	public String getLabel(Context context) {
		// The label is the shortcut string resource, a newline, then the stored label.
		return context.getString(R.string.ml_action_shortcut) + "\n" + label;
	}

	@Override
	public PackedObject toConfig(int copyHint) {
		PackedObject po = new PackedObject(getTypeName(), 1);
		super.fillElement(po, copyHint);
		po.putString("intent", intentUri);
		po.putString("label", label);
		return po;
	}

	public String getTypeName() {
		return "ShortcutAction";
	}
}
