/*
 * Switches wifi or bluetooth off or on, or toggles it, from a widget click, with type code 5.
 * EntityAction reads and writes the entity part. The value is kept as an index into valueNames but
 * is stored in configs by name under "newValue". createPendingIntent puts the whole config into
 * the intent as the "action" bundle, so the broadcast carries everything this object holds.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

public class BooleanAction extends EntityAction implements PackedSource {

    /**
     * The order must match valueLabels, since one index serves both: 0 is off, 1 is on, 2 is
     * toggle.
     */
    private static final String[] valueNames  = 
    		                       new String[] { "off", "on", "toggle" };
    
	private static final int[] valueLabels =
		               			new int[] {
	            					R.string.ml_action_boolean_off, 
	            					R.string.ml_action_boolean_on, 
	            					R.string.ml_action_boolean_toggle
					                };

	private int value;

	public static final int indexOfValueName(final String valueName) {
		return Utils.indexOfString(valueName, valueNames);
	}
	
	public static final String[] getValueLabels(final Resources r) {
		return Utils.getStrings(r, valueLabels);
	}
	
	public static final String getValueName(final int id) {
		return valueNames[id];
	}

	public BooleanAction(final int entity, final int value) {
		super(entity);
		type = 5;
		this.value = value;
	}

	public BooleanAction(final PackedObject pbo) {
		super(pbo);
		type = 5;
		// The stored name is turned back into its index, so "on" gives 1.
		value = Utils.indexOfString(pbo.getString("newValue"), valueNames);    		
	}

	public final PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName) {
		
		Intent intent = new Intent("net.ixletro.android.zoom.ACTION_EXECUTE");
		
		intent.setComponent(new ComponentName(context.getPackageName(), ExeReceiver.class.getName()));

		// the data URI keeps the pending intents of different widgets apart
		intent.setData(Uri.parse("widget://"+layoutName+"/"+elementName));
		
		intent.putExtra("action", toConfig(0).getBundle());
		
		// FLAG_CANCEL_CURRENT drops any earlier pending intent for the same layout and element, so
		// an old one holding a stale bundle can no longer be sent.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}		
		
	//------------------------------------------------
	public String getLabel(Context context) {
		// The entity label comes first and the value label second, so entity "wifi" with value 2
		// reads as the wifi label followed by the toggle label.
		return super.getLabel(context) + 
			   " " + context.getString(valueLabels[value]);
	}


	@Override
	public PackedObject toConfig(final int copyHint) {
		final PackedObject packed = new PackedObject(getTypeName(), 1);
		super.fillElement(packed, copyHint);
		
		packed.putString("newValue", valueNames[value]);
		
		return packed;	
	}

	public final int getValue() {
		return value;
	}

	public String getTypeName() {
		return "BooleanAction";
	}

}
