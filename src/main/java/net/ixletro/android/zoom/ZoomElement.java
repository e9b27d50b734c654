/*
 * Models one widget element: its type, its position and size for each orientation, its visibility
 * and a list of Element states, and converts it to and from PackedObject config. Simple types hold
 * one state at index 0. Switcher types hold their real states from index 1 and keep a copy of the
 * active one at index 0, which applyActiveState refreshes whenever the active state changes.
 * setAttribute changes attributes by name: it first offers each change to state 0, then handles
 * element-level names, using parseChangedInt for relative '+n' or '-n' strings. Static tables
 * indexed by ElementType ordinal supply persisted type names, icons, labels and the attribute list
 * for each type.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZoomElement implements PackedSource {

	/**
	 * Names written to and read from the elementType config key. Their order must match
	 * ElementType so that typeNames[type.ordinal()] and ElementType.values()[index] agree.
	 */
	private static final String [] typeNames =
		{ "Button",	"Image", "Text", "Doodle", "Oval", "Rect", "Switcher", "AutoSwitcher"};

	/**
	 * Small icon for each ElementType ordinal; OVAL and RECT share the shape icon, and both
	 * switcher kinds share the switcher icon.
	 */
	private static final int [] iconResources =
		{ R.drawable.icon_button_small, R.drawable.icon_image_small,
			R.drawable.icon_edit_small, R.drawable.icon_palette_small,
			R.drawable.icon_shape_small, R.drawable.icon_shape_small,
			R.drawable.icon_switcher_small, R.drawable.icon_switcher_small
		};

	/**
	 * Localized display-name resource for each ElementType ordinal; typeFromName relies on this
	 * order to map a name back to a type.
	 */
	private static final int [] nameResources= {
		R.string.element_name_button,
		R.string.element_name_image,
		R.string.element_name_text,
		R.string.element_name_doodle,
		R.string.element_name_oval,
		R.string.element_name_rect,
		R.string.element_name_switcher,
		R.string.element_name_auto_switcher
		};

	public static int getIconResource(ElementType type) { return iconResources[type.ordinal()]; }

    /**
     * Value kind of each attribute name offered to the user; it holds the same keys as attrLabels.
     */
    public static final Map attrTypes =
		new HashMap(); static {

		 attrTypes.put("width", AttributeValueType.NUMERIC);
		 attrTypes.put("height", AttributeValueType.NUMERIC);
		 attrTypes.put("visibleToggle", AttributeValueType.BOOLEAN);
		 attrTypes.put("startLine", AttributeValueType.NUMERIC);
		 attrTypes.put("textSize", AttributeValueType.NUMERIC);
	}

	/**
	 * Returns the new integer for a String input, or null if newValue is not matched as a String
	 * or its number part fails to parse. A leading '+' adds to value and a leading '-' subtracts
	 * from it, so a plain negative number cannot be given; any other text is absolute. The result
	 * is then clamped to min..max: with value 10, min 0 and max 100, "+5" gives 15, "-20" gives
	 * -10 and then 0, and "250" gives 100.
	 */
	public static Integer parseChangedInt(Object newValue, int value, int min, int max) {

		Integer newVal = null;

		if (Utils.isClassMatch(newValue, String.class)) {

			String valueStr = (String)newValue;

			int changeType = 0;

			if (valueStr.startsWith("+")) {
				changeType = 1;
				valueStr = valueStr.substring(1);
			} else if (valueStr.startsWith("-")) {
				changeType = 2;
				valueStr = valueStr.substring(1);
			}

			newVal = Utils.parseIntOrNull(valueStr);

			if (newVal == null) {
				AppLog.warn("WE", "getChangeInt: bad value: " + newValue);
			} else { 
				if (changeType != 0) {
					if (changeType == 1)
						newVal = newVal + value;
					else
						newVal = value - newVal;
				}

				if (newVal < min)
					newVal = min;
				else if (newVal > max)
					newVal = max;
			}
		}

		return newVal;
	}

    /**
     * String resource id of each attribute's label, used both to show labels and, in
     * attrNameFromLabel, to map a chosen label back to its attribute name.
     */
    public static final Map attrLabels = 
		new HashMap(); static {

		 attrLabels.put("width", R.string.attr_width);
		 attrLabels.put("height", R.string.attr_height);
		 attrLabels.put("visibleToggle", R.string.attr_visible);
		 attrLabels.put("startLine", R.string.attr_line_number);
		 attrLabels.put("textSize", R.string.fl_text_size);
	}

    /**
     * Rows are indexed by ElementType.ordinal(), one for each type; only the TEXT row adds
     * startLine and textSize.
     */
    public static final String[][] attrsByType = {
		{ "visibleToggle", "width", "height" },
		{ "visibleToggle", "width", "height" },
		{ "visibleToggle", "width", "height", "startLine", "textSize" },
		{ "visibleToggle", "width", "height" },
		{ "visibleToggle", "width", "height" },
		{ "visibleToggle", "width", "height" },
		{ "visibleToggle", "width", "height" },
		{ "visibleToggle", "width", "height" }
		};

	public static final String getTypeName(Resources res, ElementType type) {
		return res.getString(nameResources[type.ordinal()]);
	}

	/**
	 * Compares name with each localized type name in ordinal order and returns the first match, or
	 * null when none matches.
	 */
	public static final ElementType typeFromName(Resources res, String name) {
		for(int c = 0; c < nameResources.length; c++)
			if (res.getString(nameResources[c]).equals(name))
				return ElementType.values()[c];
		return null;
	}

    /**
     * attrName must be a key of attrLabels; otherwise the map gives null, and unboxing it throws
     * NullPointerException.
     */
    public static String getAttrLabel(Resources res, String attrName) {
		return res.getString(((Integer)attrLabels.get(attrName)).intValue());
	}

	// labels of the attributes supported by the element type, in sorted alphabetic order
    public static String[] getSortedAttrLabels(Resources res, ElementType elType) {

		String [] attrNames = attrsByType[elType.ordinal()];

		String[] labels = new String[attrNames.length];
		int c = 0;

		for(String attrName : attrNames)
			labels[c++] = res.getString(((Integer)attrLabels.get(attrName)).intValue());

		// Arrays.sort uses String natural ordering, so characters are compared by code rather than
		// by locale rules.
		Arrays.sort(labels);

		return labels;
	}

	/**
	 * Reverse of getAttrLabel: resolves each label resource and returns the first attribute whose
	 * text equals label, or null. HashMap iteration order is unspecified, so if two labels resolve
	 * to the same text, either name may be returned.
	 */
	public static String attrNameFromLabel(Resources res, String label) {		

		String attrName = null;

		for(Map.Entry<String, Integer> entry : (Set<Map.Entry<String, Integer>>) attrLabels.entrySet())
			if (res.getString(entry.getValue()).equals(label)) {
				attrName = entry.getKey();
				break;
			}

		return attrName;
	}

	/**
	 * An unknown label yields a null name, which attrTypes does not hold, so the result is null.
	 */
	public static AttributeValueType attrTypeFromLabel(Resources res, String label) {
		return (AttributeValueType)attrTypes.get(attrNameFromLabel(res, label));
	}

	private String name;
	/**
	 * Position and size are kept separately for portrait and landscape; load reads each one with
	 * getIntOrMinusOne.
	 */
	private int xPort, yPort, xLand, yLand, widthLand, heightLand, widthPort, heightPort;
	private ElementType type;
	/**
	 * Index into states of the state being shown: 0 for a simple element; for a compound one, the
	 * real state whose copy sits at index 0.
	 */
	private int activeState;
	protected boolean visible;
	/**
	 * Element states; for compound types, index 0 is a copy of the state at activeState, and the
	 * real states start at 1.
	 */
	private List states;

	/**
	 * Defaults are set before load, which then overwrites visible and activeState from the config.
	 */
	public ZoomElement(PackedObject po) {
		visible = true;
		activeState = 0;
		states = new ArrayList();
		load(po);
	}

	public ZoomElement(ElementType type, Context c) {

		states = new ArrayList();
		visible = true;

		this.type = type;
		activeState = 0;

		// Simple types start with one default state. Switchers start with no states and
		// activeState 1, and addState adds their first one.
		switch(type) {

		case IMAGE:	states.add(new ImageElement()); break;
		case TEXT:	states.add(new TextElement()); break;
		case OVAL:	states.add(new OvalElement());break;
		case RECT:	states.add(new RectElement()); break;
		case BUTTON: states.add(new ButtonElement()); break;
		case DOODLE: states.add(new DoodleElement()); break;

		case SWITCHER:
		case AUTO_SWITCHER:
			activeState = 1;
			break;

		default:
			AppLog.error("WE", "unknown el type: " + type);
			break;
		}
	}

	public final PendingIntent createPendingIntent(Context c, int widgetId, String layoutName) {

		// Uses the first action of state 0, which for a compound element is the copy of the active
		// state.
		Action action = getBaseState().getAction(0);

		return action.createPendingIntent(c, widgetId, layoutName, name);
	}
	
	private void load(PackedObject po) {

		String typeName;
		// A missing elementType becomes an empty name, which matches no type or alias and falls
		// through to the error branch.
		if (po.hasKey("elementType"))
			typeName = po.getString("elementType");
		else
			typeName = "";
		
		int elementTypeIndex = Utils.indexOfString(typeName, typeNames);

		if (elementTypeIndex == -1) {

			// check for alias
			if (typeName.equals("SimpleButton"))
				type = ElementType.BUTTON;
			else if (typeName.equals("SimpleImage"))
				type = ElementType.IMAGE;
			else if (typeName.equals("SimpleText"))
				type = ElementType.TEXT;
			else {
				AppLog.error("WE", "bad element type: " + typeName);
				// Unknown names load as SWITCHER, so their states are treated as those of a
				// compound element.
				type = ElementType.SWITCHER;
			}
		} else
			type = ElementType.values()[elementTypeIndex];

		boolean done = false;

		// Reads consecutively indexed state entries until the first missing index. Entries with an
		// unknown class are logged and skipped, so every later state moves down one index.
		for(int c = 0; !done; c++) {

			PackedObject subPO =
				po.getPacked(PackedObject.indexedKey("state", c));

			if (subPO == null)
				done = true;
			else {

				final String elName = subPO.getPackedName();
				if (elName == null)
					AppLog.error("WE", "null state class");
				else if (elName.equals("ButtonElement"))
					states.add(new ButtonElement(subPO));
				else if (elName.equals("ImageElement"))
					states.add(new ImageElement(subPO));
				else if (elName.equals("TextElement"))
					states.add(new TextElement(subPO));
				else if (elName.equals("OvalElement"))
					states.add(new OvalElement(subPO));
				else if (elName.equals("RectElement"))
					states.add(new RectElement(subPO));
				else if (elName.equals("DoodleElement"))
					states.add(new DoodleElement(subPO));
				else
					AppLog.error("WE", "unhandled state class: " + elName);
			}
		}

		name = po.getString("name");
		xPort = po.getIntOrMinusOne("xPort");
		yPort = po.getIntOrMinusOne("yPort");
		xLand = po.getIntOrMinusOne("xLand");
		yLand = po.getIntOrMinusOne("yLand");
		widthLand = po.getIntOrMinusOne("widthLand");
		heightLand = po.getIntOrMinusOne("heightLand");
		widthPort = po.getIntOrMinusOne("widthPort");
		heightPort = po.getIntOrMinusOne("heightPort");
		visible = po.getBooleanOrFalse("visible");

        // activeState is read only for compound types, matching toConfig, which writes it only
        // when it is above 0.
        if (isCompound())
			activeState = po.getIntOrMinusOne("activeState");
		else
			activeState = 0;
	}

	/**
	 * Offers the change to state 0 first; only when its setProperty declines does the element
	 * handle name, and op is not used at this level. For a compound element, state 0 is the copy
	 * of the active state, so a property it accepts is replaced by the next applyActiveState.
	 * Returns whether some branch applied the value.
	 */
	protected boolean setAttribute(String name, String op, Object val) {

		boolean done = true;

		if (! ((Element)states.get(0)).setProperty(name, op, val)) {

			done = false;

			// Accepts an Integer from 1 to the last state index; 0 would name the copy slot.
			if (name.equals("activeState")) {

				if (Utils.isClassMatch(val, Integer.class)) {

					int idx = (Integer)val;

					if (! isCompound())
						AppLog.error("WE", name + ": not a compound element");
					else {
						if (idx < 1)
							AppLog.error("WE", "val too low: " + val);
						else if (idx > getLastStateIndex())
							AppLog.error("WE", "not that many states: " + val);
						else {
							applyActiveState(idx);
							done = true;
						}
					}
				}
			} else if (name.equals("visible")) {

				if (Utils.isClassMatch(val, Boolean.class)) {
					setVisible((Boolean)val);
					done = true;
				}
			} else if (name.equals("visibleToggle")) {

				done = setBooleanAttribute("visible", val, isVisible());

			} else if (name.equals("xPort")) {

				if (Utils.isClassMatch(val, Integer.class)) {
					setX(false, (Integer)val); done = true; }

			} else if (name.equals("yPort")) {

				if (Utils.isClassMatch(val, Integer.class)) {
					setY(false, (Integer)val); done = true; }

			} else if (name.equals("xLand")) {

				if (Utils.isClassMatch(val, Integer.class)) {
					setX(true, (Integer)val); done = true; }

			} else if (name.equals("yLand")) {

				if (Utils.isClassMatch(val, Integer.class)) {
					setY(true, (Integer)val); done = true; }

			} else if (name.equals("width")) {

				// width and height change both orientations. Each string is parsed against that
				// orientation's current size and clamped to at least 0, so "+10" turns widthPort
				// 100 and widthLand 150 into 110 and 160. Non-String values fail parseChangedInt
				// and are not applied.
				if (setBoundedAttribute("widthPort", val, getWidth(false), 0, Integer.MAX_VALUE))
					done = true;

				if (setBoundedAttribute("widthLand", val, getWidth(true), 0, Integer.MAX_VALUE))
					done = true;

			} else if (name.equals("height")) {

				if (setBoundedAttribute("heightPort", val, getHeight(false), 0, Integer.MAX_VALUE))
					done = true;

				if (setBoundedAttribute("heightLand", val, getHeight(true), 0, Integer.MAX_VALUE))
					done = true;

			} else if (name.equals("widthPort")) {

				if (Utils.isClassMatch(val, Integer.class)) { setWidth(false, (Integer)val); done = true; }

			} else if (name.equals("heightPort")) {

				if (Utils.isClassMatch(val, Integer.class)) { setHeight(false, (Integer)val); done = true; }

			} else if (name.equals("widthLand")) {

				if (Utils.isClassMatch(val, Integer.class)) { setWidth(true, (Integer)val); done = true; }

			} else if (name.equals("heightLand")) {

				if (Utils.isClassMatch(val, Integer.class)) { setHeight(true, (Integer)val); done = true; }

			} else {
				AppLog.error("WE", "unknown element attribute: " + name);
			}
		}

		return done;
	}
		
	/**
	 * Converts newValue with parseChangedInt, then applies it as an Integer through setAttribute
	 * under name, so state 0 again gets the first chance to take it.
	 */
	private boolean setBoundedAttribute(String name, Object newValue, int oldValue, int min, int max) {
		boolean done;

		Integer newVal = parseChangedInt(newValue, oldValue, min, max);

		if (newVal == null)
			done = false;
		else
			done = setAttribute(name, "set", newVal);

		return done;
	}

	// any value other than off (0) or on (1) toggles the current value
	private boolean setBooleanAttribute(String name, Object newVal, boolean currentVal) {
		boolean done = false;

		if (Utils.isClassMatch(newVal, String.class)) {

			String str = (String)newVal;
			int val = BooleanAction.indexOfValueName(str);

			if (val == -1) {
				AppLog.warn("WE", name + ": bad value: " + str);
				done = false;
			} else {

				Boolean boolVal;

				if (val == 0)
					boolVal = Boolean.FALSE;
				else if (val == 1)
					boolVal = Boolean.TRUE;
				else
					boolVal = Boolean.valueOf(!currentVal);

				// The result of the nested setAttribute is not checked; done only reports that the
				// value name was understood.
				setAttribute(name, "set", boolVal);
				done = true;
			}
		}

		return done;
	}

	// state 0 holds a copy of the active state
	private void applyActiveState(int desiredState)	{

		// Valid only for a compound element that has a copy slot and at least one real state.
		// desiredState must also be below states.size(), which is not checked here.
		if (! isCompound())
			AppLog.error("WE", "setActiveState: not a compound element");
		else if (states.size() < 2)
			AppLog.error("WE", "setActiveState: < 2 states!");
		else if (desiredState == 0)
			AppLog.error("WE", "setActiveState: copying state 0 to itself...");
		else {
			// Slot 0 is replaced, not updated, so a reference held to the old slot-0 object no
			// longer reflects what is shown.
			states.set(0, ((Element)states.get(desiredState)).copy(false));
			activeState = desiredState;
		}
	}

	/**
	 * For a compound element, this returns the real active state rather than its copy in slot 0.
	 */
	public Element getCurrentElement() {
		if (isCompound())
			return (Element) (states.get(activeState));
		else
			return (Element) (states.get(0));
	}

	public void setActiveState(int index) {
		applyActiveState(index);
	}

	/**
	 * A zero or negative dimension in either direction counts as unsized.
	 */
	public boolean hasSize(boolean land) {
		return (getWidth(land) > 0) && (getHeight(land) > 0);
	}

	public boolean isCompound() {
		return type == ElementType.SWITCHER || type == ElementType.AUTO_SWITCHER;
	}

	@Override
	public PackedObject toConfig(int copyHint) {

		PackedObject po = new PackedObject(getKindName(), 1);

		po.putString("name", name);
		po.putString("elementType", typeNames[type.ordinal()]);
		
		po.putInt("xPort", xPort);
		po.putInt("yPort", yPort);
		po.putInt("widthPort", widthPort);
		po.putInt("heightPort", heightPort);

		po.putInt("xLand", xLand);
		po.putInt("yLand", yLand);
		po.putInt("widthLand", widthLand);
		po.putInt("heightLand", heightLand);

		if (activeState > 0)
			po.putInt("activeState", activeState);

		po.putBoolean("visible", visible);
		// The list includes slot 0, so a compound element's copy of its active state is written
		// too.
		po.putList("state", states, copyHint);

		return po;
	}

	/**
	 * Runs only when flags shares a bit with the auto-switch flags, which are nonzero only for
	 * AUTO_SWITCHER. State 1 is the fallback; states from 2 on are tested in order, and the first
	 * whose condition matches wins. With states [copy, default, A, B] where only B matches,
	 * desiredState is 3. Returns true only when the active state changed.
	 */
	public boolean checkStateCriteria(Resources res, Condition condition, int flags) {

		boolean changed = false;

		if ((getAutoSwitchFlags() & flags) > 0) {

			int desiredState = 1;

			for (int c = 2; c < states.size(); c++) {

				AppLog.debug("WE", name + ": check state: " + c);

				if (((Element)states.get(c)).matchesCondition(condition)) {
					desiredState = c;
					break;
				}
			}

			if (desiredState != activeState) {
				applyActiveState(desiredState);							
				changed = true;
			}
		}

		return changed;
	} 

	/**
	 * Replaces a state without refreshing slot 0; copy uses this to swap in copied states after
	 * the config round trip.
	 */
	protected void setState(int index, Element elState) {
		states.set(index, elState);
	}

	/**
	 * When the active state is replaced, slot 0 is copied again so that it shows the new state.
	 */
	public void replaceState(int index, Element elState) {
		states.set(index, elState);

		if (index == activeState)
			applyActiveState(index);
	}

	/** returns state 0, which for a compound element holds a copy of the active state */

	public Element getBaseState() {
		return (Element)states.get(0);
	}

	public void setName(String name) { this.name = name; }

	public final void setVisible(boolean v) { visible = v; }
	public final boolean isVisible() { return visible; }
	public final int getStateCount() { return states.size(); }
	/**
	 * For a compound element, this is also the highest valid activeState.
	 */
	public final int getLastStateIndex() { return getStateCount() - 1; }
	public final ElementType getType() { return type; }
	
	public final void setX(boolean isLandscape, int x) { if (isLandscape) xLand = x; else xPort = x; }
	public final void setY(boolean isLandscape, int y) { if (isLandscape) yLand = y; else yPort = y; }
	public final void setWidth(boolean isLandscape, int w) { if (isLandscape) widthLand = w; else widthPort = w; }
	public final void setHeight(boolean isLandscape, int h) { if (isLandscape) heightLand = h; else heightPort = h; }

	public final boolean hasName() { return ! TextUtils.isEmpty(name); }
	public final String getName() { return name; }
	public final int getX(boolean isLandscape) { return isLandscape ? xLand : xPort; }
	public final int getY(boolean isLandscape) { return isLandscape ? yLand : yPort; }
	public final int getWidth(boolean isLandscape) { return (isLandscape ? widthLand : widthPort); }
	public final int getHeight(boolean isLandscape) { return (isLandscape ? heightLand : heightPort); }
	public final int getRight(boolean isLandscape) { return getX(isLandscape) + getWidth(isLandscape); }
	public final int getBottom(boolean isLandscape) { return getY(isLandscape) + getHeight(isLandscape); }
	public Rect getBounds(boolean isLandscape) { return new Rect(getX(isLandscape), getY(isLandscape), getRight(isLandscape), getBottom(isLandscape)); }

	/**
	 * Rect.intersects with a zero-size rectangle uses strict comparisons, so points on the edges
	 * count as outside: with bounds 0,0,10,10, (5,5) is inside and (0,5) is not.
	 */
	public boolean containsPoint(boolean isLandscape, int x, int y) {
		return getBounds(isLandscape).intersects(x, y, x, y);
	}

	/**
	 * ORs together the variable flags of each state that accepts text. Compound elements skip slot
	 * 0 because it copies the active state, which the loop already visits; the collect and load
	 * methods below use the same range.
	 */
	public final int getStateFlags() {

		int flags = 0;

		int start = 0;
		int end = 1;

		if (isCompound()) {
			start = 1;
			end = states.size();
		} 
		
		for (int c= start; c < end ; c++)
			if (((Element)states.get(c)).acceptsText())
				flags |= ((TextElementBase)(states.get(c))).getVariableFlags();

		return flags;
	}

	/**
	 * State 1 is the unconditional default, so only the conditions of states from 2 on contribute.
	 */
	public final int getAutoSwitchFlags() {

		int flags = 0;

		if (type == ElementType.AUTO_SWITCHER) {

			for(int c=2; c < states.size(); c++)
				flags |= ((Element)states.get(c)).getConditionFlags();
		}

		return flags;
	}

	/**
	 * copyResources is passed to the copy of each real state; slot 0 of a compound copy comes from
	 * the config round trip.
	 */
	public ZoomElement copy(boolean copyResources) {

		int start = 0;
		int end = 1;

		if (isCompound()) {
			start = 1;
			end = states.size();
		} 

		// Round-trips through config to duplicate the fields, then replaces the states with copies
		// of their own.
		ZoomElement dupeEl = new ZoomElement(new PackedObject(toConfig(0).getBundle()));

		for (int c= start; c < end ; c++)
			dupeEl.setState(c, getState(c).copy(copyResources));

		return dupeEl;
	}

	public final Element getState(int index) { return (Element) states.get(index); }

	/**
	 * Appends a copy of the state made with copy(true) and makes it active, which refreshes slot 0
	 * for a compound element.
	 */
	public void duplicateState(int index) {
		states.add(((Element) states.get(index)).copy(true));
		applyActiveState(states.size() - 1);
	}

	/**
	 * Keeps activeState on the same state when an earlier one is removed, and moves it to the new
	 * last state when the active last state is removed. Slot 0 is not copied again here;
	 * reapplyActiveState does that. With states [copy, A, B, C] and active 3, removing 1 gives
	 * active 2 (still C), and removing 3 also gives active 2.
	 */
	public void removeState(int index) {

		states.remove(index);

		if (index < activeState)
			activeState--;
		else if (activeState > getLastStateIndex())
			activeState--;
	}

	/**
	 * Swaps the states at index-1 and index, so index must be at least 1, or at least 2 to leave a
	 * compound element's slot 0 alone. With [copy, A, B, C], moveStateUp(3) removes B to leave
	 * [copy, A, C], then inserts it at 3, giving [copy, A, C, B]; activeState follows whichever of
	 * the two was active.
	 */
	public void moveStateUp(int index) {

		Element el = (Element)states.remove(index-1);
		states.add(index, el);

		if (index == activeState)
			activeState--;
		else if (activeState == index - 1)
			activeState++;
	}

	/**
	 * Swaps the states at index and index+1, so index must be below the last index. With [copy, A,
	 * B, C], moveStateDown(1) gives [copy, B, A, C]; activeState follows whichever of the two was
	 * active.
	 */
	public void moveStateDown(int index) {
		Element el = (Element)states.remove(index);
		states.add(index+1, el);

		if (index == activeState)
			activeState++;
		else if (activeState == index + 1)
			activeState--;
	}

	public int getActiveIndex() { return activeState; }

	/**
	 * Appends the file of each file-based text state to files, skipping slot 0 for compound
	 * elements as getStateFlags does.
	 */
	public void collectTextFiles(List files) {

		int start = 0;
		int end = 1;

		if (isCompound()) {
			start = 1;
			end = states.size();
		} 

		for (int c= start; c < end ; c++) {
			Element element = (Element)states.get(c);
			if (element.getType() == StateType.TEXT) {
				TextElement textEl = (TextElement)element;
				if (textEl.isFileType())
					files.add(textEl.getFile());
			}
		}
	}

	/**
	 * For a compound element, the first state added lands in slot 0, and a copy of it is appended
	 * at 1, which becomes active. Later states are appended and made active only when setActive is
	 * true. A simple element gets the state appended even when it already has one, and an error is
	 * logged.
	 */
	public void addState(Element state, boolean setActive) {

		states.add(state);

		if (isCompound()) {
			if (states.size() == 1) {
				states.add(state.copy(false)); activeState = 1;
			} else if (setActive) 
				applyActiveState(states.size()-1);
		} else if (states.size() > 1)
			AppLog.error("WE", "too many states in simple element: " + states.size());
	}

	public void logDimensions(boolean landscape) {
		
		 AppLog.debug("WE", " " + getX(landscape) + "," + getY(landscape) +
			 " " + getWidth(landscape) + "," + getHeight(landscape) + " = " +
			getRight(landscape) + "," + getBottom(landscape));

	}

	public void reapplyActiveState() { applyActiveState(activeState); }

	/**
	 * Adds the filename of each doodle state, skipping slot 0 for compound elements.
	 */
	public void collectDoodleData(List filenames) {

		int start = 0;
		int end = 1;

		if (isCompound()) {
			start = 1;
			end = states.size();
		} 

		for (int c= start; c < end ; c++) {

			final Element element = (Element) states.get(c);

			if (element.getType() == StateType.DOODLE) {
				DoodleElement doodleEl = (DoodleElement)element;
				filenames.add(doodleEl.getFilename());
			}
		}
	}

	/**
	 * Derives one orientation's geometry from the other by scaling with ratios of CellInfo sizes,
	 * and writes only the target orientation's fields. The int cast truncates, so with scaleX
	 * 0.75, xLand 101 gives xPort 75.
	 */
	public void scaleForOrientation(Context c, boolean toPort) {

		float scaleX = (float)CellInfo.getWidth(c, !toPort) / (float)CellInfo.getWidth(c, toPort);
		float scaleY = (float)CellInfo.getHeight(c, !toPort) / (float)CellInfo.getHeight(c, toPort);

		if (toPort) {
			xPort = (int)(xLand * scaleX);
			yPort = (int)(yLand * scaleY);
			widthPort = (int)(widthLand * scaleX);
			heightPort = (int)(heightLand * scaleY);
		}
		else {
			xLand = (int)(xPort * scaleX);
			yLand = (int)(yPort * scaleY);
			widthLand = (int)(widthPort * scaleX);
			heightLand = (int)(heightPort * scaleY);
		}
	}

	/**
	 * uris and updateFreqs grow together, so entry i of each belongs to the same updatable TEXT or
	 * IMAGE state; both types are cast to ImageSource.
	 */
	public void collectImages(List uris, List updateFreqs) {

		int start = 0;
		int end = 1;

		if (isCompound()) {
			start = 1;
			end = states.size();
		} 

		for (int c= start; c < end ; c++) {

			final Element element = (Element) states.get(c);

			if (element.getType() == StateType.TEXT || element.getType() == StateType.IMAGE) {

				final ImageSource imageSource = (ImageSource)element;

				if (imageSource.isUpdatable()) {
					updateFreqs.add(imageSource.getUpdateFreq());
					uris.add(imageSource.getUri());
				}
			}
		}
	}

	/**
	 * Converts edge coordinates to a width and height; for example, left 10 and right 50 give
	 * width 40.
	 */
	public void setBounds(Rect bounds, boolean land) {
		setX(land, bounds.left);
		setY(land, bounds.top);
		setWidth(land, bounds.right - bounds.left);
		setHeight(land, bounds.bottom - bounds.top);
	}

	public void loadDoodles(Context c) {

		int start = 0;
		int end = 1;

		if (isCompound()) {
			start = 1;
			end = states.size();
		} 

		for (int s= start; s < end ; s++) {

			final Element element = (Element) states.get(s);

			if (element.getType() == StateType.DOODLE)
				((DoodleElement)element).loadBitmap(c);
		}

		// Rebuilds slot 0 after the bitmaps load; this also makes state 1 active, whatever
		// activeState was before.
		if (isCompound())
			applyActiveState(1);
	}

	/**
	 * Lets each image state add packages to missingPackages, skipping slot 0 for compound
	 * elements.
	 */
	public void findMissingResources(Context c, List missingPackages) {

		int start = 0;
		int end = 1;

		if (isCompound()) {
			start = 1;
			end = states.size();
		} 

		for (int s= start; s < end ; s++) {

			final Element element = (Element) states.get(s);

			if (element.getType() == StateType.IMAGE)
				((ImageElement)element).collectPackages(c, missingPackages);
		}
	}

	/**
	 * Used as the packed name that toConfig writes.
	 */
	public String getKindName() { return "Element"; }

	/**
	 * Calls release on each real state; a compound element's slot-0 copy is not released here.
	 */
	public void resetStates() {
		int start = isCompound() ? 1 : 0;
		int end = isCompound() ? states.size() : 1;

		for (int i = start; i < end; i++) {
			((Element)states.get(i)).release();
		}
	}
}
