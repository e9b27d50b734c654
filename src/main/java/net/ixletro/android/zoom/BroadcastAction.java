/*
 * Sends a plain click broadcast for a widget element, with type code 0. It has no fields of its
 * own, so its config holds only the type name.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BroadcastAction extends Action implements PackedSource {

	public BroadcastAction() {
		type = 0;
	}
	
	public BroadcastAction(final PackedObject pbo) {
		super(pbo);
		type = 0;
	}
	
	@Override
	public final PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName) {

		// No component is set, so the broadcast reaches any receiver registered for this action
		// rather than one fixed class.
		Intent intent = new Intent("net.ixletro.android.zoom.ACTION_CLICK");
		
		// the data URI keeps the pending intents of different widgets apart
		intent.setData(Uri.parse("widget://"+layoutName+"/"+elementName));
		
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}		
	
	//------------------------------------------------
	public String getLabel(Context context) {
		return context.getString(R.string.ml_action_broadcast);
	}

	@Override
	public PackedObject toConfig(final int copyHint) {
		final PackedObject packed = new PackedObject(getTypeName(), 1);
		super.fillElement(packed, copyHint);
		
		return packed;	
	}

	public String getTypeName() {
		return "BroadcastAction";
	}

}
