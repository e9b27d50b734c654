/*
 * Opens the widget editor for the clicked widget, with type code 2. It has no fields, so its
 * config holds only the type name. createPendingIntent targets IntentHandler as an activity.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EditAction extends Action implements PackedSource {

	public EditAction() {
		type = 2;
	}
	
	public EditAction(final PackedObject pbo) {
		super(pbo);
		type = 2;
	}
	
	public final PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName) {

		final Intent intent = new Intent("net.ixletro.android.zoom.ACTION_EDIT_WIDGET");
		intent.setComponent(new ComponentName(context.getPackageName(), IntentHandler.class.getName()));
		// Putting the widget id in the URI keeps each widget's pending intent separate, since all
		// of them use request code 0 and FLAG_UPDATE_CURRENT.
		intent.setData(Uri.parse("widget://"+widgetId));
		
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
	

	
	//------------------------------------------------
	public String getLabel(Context context) {
		return context.getString(R.string.ml_action_edit);
	}

	@Override
	public PackedObject toConfig(final int copyHint) {
		final PackedObject packed = new PackedObject(getTypeName(), 1);
		super.fillElement(packed, copyHint);
		
		return packed;	
	}

	public String getTypeName() {
		return "EditAction";
	}

}
