/*
 * Sets one attribute of one named element to a fixed value when a widget is clicked, with type
 * code 8. It is built either from element, attribute and value strings or from a packed config
 * holding the same three keys that toConfig writes. createPendingIntent turns it into a broadcast
 * of the make-changes action, and getLabel builds readable text from the attribute's label and
 * type.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

public class AttributeAction extends Action implements PackedSource {

	private String element;
	private String attr;
	private String value;

	public AttributeAction() {}
	
	public AttributeAction(final String elementIn, final String attrIn, final String valueIn) {
		type = 8;
		element = elementIn;
		attr    = attrIn;
		value   = valueIn;
	}

	/**
	 * Reads back the keys "element", "attr" and "value" that toConfig writes.
	 */
	public AttributeAction(final PackedObject packedIn) {
		super(packedIn);
		type = 8;
		element = packedIn.getString("element");
		attr    = packedIn.getString("attr");
		value   = packedIn.getString("value");
	}
	
	public final PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName) {

		Intent intent = new Intent("net.ixletro.android.zoom.ACTION_MAKE_CHANGES");
		
		// the data path keeps the pending intents of different changes apart
		
		String dataPath = element + "/" + attr +"/" + value;
		
		intent.setData(Uri.parse("widget://"+layoutName+"/"+
								dataPath));
				
		// The value travels under the attribute's own name as the extra key, so attr "x" with
		// value "5" puts the extra x = "5".
		intent.putExtra(attr, value);

		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}		
	
	//------------------------------------------------
	public String getLabel(Context context) {
		final Resources r = context.getResources();
		
		final String attrLabel  = ZoomElement.getAttrLabel(r, attr);
		final AttributeValueType attrType = ZoomElement.attrTypeFromLabel(r, attrLabel);
		String valueLabel = null;
		// For BOOLEAN the stored value is a value name, so "toggle" gives index 2 and the third
		// boolean label. NUMERIC shows the raw string. Any other type leaves valueLabel null, so
		// the result ends in "null".
		switch (attrType) {
		case BOOLEAN:
			valueLabel = BooleanAction.getValueLabels(r)[BooleanAction.indexOfValueName(value)];
			break;
		case NUMERIC:
			valueLabel = value;
			break;
		default:
			AppLog.error("CAA", "getDescr: bad attribute type: "+attrType);
		}
		
		return element+": "+attrLabel+" "+valueLabel;
	}

	@Override
	public PackedObject toConfig(final int copyHint) {

		final PackedObject packed = new PackedObject(getTypeName(), 1);
		super.fillElement(packed, copyHint);
		
		packed.putString("element", element);
		packed.putString("attr", attr);
		packed.putString("value", value);
		
		return packed;	
	}

	public String getTypeName() {
		return "AttrAction";
	}


	public String getElement() {
		return element;
	}


	public String getAttr() {
		return attr;
	}


	public String getValue() {
		return value;
	}

}
