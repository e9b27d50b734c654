/*
 * Base element holding a type set by each subclass, a list of conditions and a list of click
 * actions. The packed constructor reads either a single legacy "stateName" condition or indexed
 * "condition" entries, then indexed "onClick" actions picked by their "c." class name. save writes
 * the same shapes back. Subclasses call super(po) and super.save before handling their own fields.
 * save and getConditionDescription read conditions.get(0), so the list needs at least one entry.
 */
package net.ixletro.android.zoom;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Element {

	///// instance data

	protected StateType type; // set by derived class

	/**
	 * Raw lists: conditions holds Condition and actions holds Action, which the casts in the
	 * accessors rely on.
	 */
	private List conditions;
	private List actions;


	///// static methods
	
	private static final int [] stateNameIds = {
		R.string.state_name_button,
		R.string.state_name_image,
		R.string.state_name_text,
		R.string.state_name_doodle,
		R.string.state_name_oval,
		R.string.state_name_rect,
	};
	/**
	 * Labels in the order of stateNameIds: button, image, text, doodle, oval, rect.
	 */
	public static final String [] getStateNames(Resources res) {
		return Utils.getStrings(res, stateNameIds);
	}

	
	///// constructors

	public Element() {
		
		conditions = new ArrayList();
		actions    = new ArrayList();

		// A new element starts with one default Condition, so get(0) works.
		conditions.add(new Condition());
	}

	public Element(PackedObject po) {
		
		conditions = new ArrayList();
		actions    = new ArrayList();

		// The legacy form holds one condition made only from a value string, matching save's
		// stateName branch.
		if (po.hasKey("stateName")) {
						
			Condition c = new Condition();
			c.setValue(po.getString("stateName"));
			conditions.add(c);

		} else {

			// Reads the keys built by indexedKey("condition", n) for n = 0, 1, 2 … and stops at
			// the first missing one. For example, if entries 0 and 1 exist and 2 does not, two
			// conditions are read and any later entries are ignored.
			int n=0;
			boolean done = false;
			while(! done) {
				PackedObject packedCondition = po.getPacked(PackedObject.indexedKey("condition",n));
				if (packedCondition == null)
					done = true;
				else
					conditions.add(new Condition(packedCondition));
				n++;
			}
		}

		int n=0;
		boolean done = false;
		while(! done) {
			// Reading stops at the first missing onClick index. An entry with a null or unknown
			// class name is logged and skipped, but n still advances, so the actions after it are
			// read.
			PackedObject packedAction = po.getPacked(PackedObject.indexedKey("onClick",n));
			if (packedAction == null)
				done = true;
			else {
				// The stored name "AttrAction" maps to AttributeAction. Every other name matches
				// its class name.
				String actionClass = packedAction.getString("c.");
				if (actionClass == null) {
					AppLog.error("WES", "null action class");
				} else  
					if (actionClass.equals("BroadcastAction"))
						actions.add(new BroadcastAction(packedAction));
					else if (actionClass.equals("ShortcutAction"))
						actions.add(new ShortcutAction(packedAction));
					else if (actionClass.equals("LoadAppAction"))
						actions.add(new LoadAppAction(packedAction));
					else if (actionClass.equals("TaskAction"))
						actions.add(new TaskAction(packedAction));
					else if (actionClass.equals("SettingAction"))
						actions.add(new SettingAction(packedAction));
					else if (actionClass.equals("EditAction"))
						actions.add(new EditAction(packedAction));
					else if (actionClass.equals("BooleanAction"))
						actions.add(new BooleanAction(packedAction));
					else if (actionClass.equals("AttrAction"))  
						actions.add(new AttributeAction(packedAction));  
					else {
						AppLog.error("WES", "unhandled action class: " + actionClass);
					}
			}
			n++;
		}		
	}
	
	///// manage elemtn actions
	
	public void addAction(Action action) {
		actions.add(action);
	}

	public void removeAction(int index) {
		actions.remove(index);
	}

	public Action getAction(int index) {
		return (Action) actions.get(index);
	}

	public boolean hasActions() {
		return actions.size() > 0;
	}
	
	public void setAction(int index, Action a) {
		actions.set(index, a);
	}

	/**
	 * Replaces an existing slot only. The index must already be in range.
	 */
	public final void setCondition(int index, Condition a) {
		conditions.set(index, a);
	}

	///// property name handlng

	public abstract boolean setProperty(String name, String op, Object value);

	///// derived class stuff
	
	public abstract void release();
	public abstract Element copy(boolean copyResources);
	
	///// serialization
	
	protected void save(PackedObject po, int copyHint) {

		// With an entity, the whole list is written. Otherwise only the first condition's value is
		// kept, as stateName, and any further conditions are not stored.
		if (((Condition) conditions.get(0)).hasEntity())
			po.putList("condition", conditions, 0);
		else
			po.putString("stateName", ((Condition) conditions.get(0)).getValue());

		// Nothing is written when there are no actions, and the reader then finds no onClick
		// entry.
		if (actions.size() > 0)
			po.putList("onClick", actions, 0);
	}

	///// accessors

	public StateType getType() {
		return type;
	}

	// conditions
	public final List getConditions() {
		return conditions;
	}

	public final int getConditionFlags() {
		// ORs the flags of every condition together. For example, flags 0x1 and 0x4 give 0x5.
		int f = 0;

		for (Iterator i = conditions.iterator() ; i.hasNext() ;)
			f |= ((Condition) i.next()).getFlags();

		return f;
	}

	// true if any of our conditions matches the given one
	public final boolean matchesCondition(Condition condition) {
		// Returns at the first matching condition and logs each one it checks.
		for (Condition c : (List<Condition>) conditions) {
			if (c.matchesOccurrence(condition)) {
				AppLog.debug("WES", "check condition: " + c.toString() + ": match!");
				return true;
			}
			AppLog.debug("WES", "check condition: " + c.toString() + ": no match");
		}
		return false;
	}

	// human-readable description of the first condition
	public String getConditionDescription(Resources res) {
		Condition c = (Condition) conditions.get(0);
		String desc;
		if (c.hasEntity()) {
			Operator op = c.getOperator();
			// IS shows just the value. Other operators are prefixed by a name looked up by
			// ordinal, so the operator names must follow Operator's order.
			desc = (op == Operator.IS)
				? c.getDisplayValue(res)
				: Condition.operatorNamesFor(res)[op.ordinal()] + " " + c.getDisplayValue(res);
		} else
			desc = c.getValue();
		return desc;
	}

	/**
	 * Only button and text elements take text.
	 */
	public boolean acceptsText() {
		return type == StateType.BUTTON || type == StateType.TEXT;
	}
}
