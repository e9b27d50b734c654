/*
 * Base for actions aimed at wifi or bluetooth. It holds the target as an index into entityNames
 * and stores it in configs by name under "entity".
 */
package net.ixletro.android.zoom;

import android.content.Context;

public abstract class EntityAction extends Action  {

	/**
	 * Must stay in the same order as entityLabels, since one index serves both arrays.
	 */
	public static final String[] entityNames = 
			new String[] {
				"wifi",
				"bt"
			};

	public static final int[] entityLabels = 
		new int[] {
				R.string.ml_action_wifi,
				R.string.ml_action_bluetooth
			};
	
    private int entityIndex;
    
	public EntityAction(final int entity) {
		entityIndex = entity;
	}
	
	public EntityAction(final PackedObject pbo) {
		super(pbo);
		entityIndex = Utils.indexOfString(pbo.getString("entity"), entityNames);    		
	}

	//------------------------------------------------
	public String getLabel(Context context) {
		return context.getString(entityLabels[entityIndex]);
	}

	/**
	 * Subclasses call this from toConfig so that "entity" is written next to their own keys.
	 */
	public void fillElement(final PackedObject packed, final int id) {
		super.fillElement(packed, id);
		
		packed.putString("entity", entityNames[entityIndex]);
	}
	
	protected final int getToggleTarget() {
		return entityIndex;
	}
	

}
