package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Subclasses set type to a fixed code and serialize themselves via toConfig.
 */
public abstract class Action {
	protected int type;

	public Action() {
	}

	// deserialize
	public Action(final PackedObject packed) {
	}

	public final int getType() {
		return type;
	}

	public abstract PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName);
	
	public abstract PackedObject toConfig(int copyHint);

	public abstract String getLabel(Context c);

	/**
	 * Hook for subclasses to add shared fields. It does nothing here.
	 */
	public void fillElement(PackedObject packed, int copyHint) {}

}
