/*
 * Holds one rule of the form entity, operator, value, and tests it with matchesOccurrence against
 * a Condition that one of the create factories builds from current device state. Entities are
 * positions in parallel static tables (keys, display-name ids, flags), so the literal indexes 0 to
 * 7 used throughout depend on the order of entityKeys. Operators likewise index operatorNames and
 * operatorNameIds by Operator ordinal. A condition round-trips through PackedObject via toConfig
 * and the PackedObject constructor, which store the entity key, the operator name and the raw
 * value. Wifi and Bluetooth values come from fixed state names, and MATCHES uses the wildcard
 * syntax parsed by matchesPattern.
 */
package net.ixletro.android.zoom;

import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Condition implements PackedSource{

	/**
	 * One flag per entity, parallel to entityKeys: getFlags returns entityFlags[i] for the entity
	 * at index i, so batteryPercent yields 128 and wifi yields 1.
	 */
	public static final int[] entityFlags = {
		128,
		2,
		32,
		4,
		8,
		16,
		64,
		1,
	};


	/**
	 * Localized display names, parallel to entityKeys; entityKeyFor and entityNames rely on this
	 * order.
	 */
	private static final int[] entityNameIds = {
		R.string.entity_name_battery_percent,
		R.string.entity_name_bluetooth,
		R.string.entity_name_day_name,
		R.string.entity_name_hours_twelve, 
		R.string.entity_name_hours_twentyfour, 
		R.string.entity_name_minutes, 
		R.string.entity_name_month_name, 
		R.string.entity_name_wifi,
	};

	/**
	 * Stored entity keys. Their positions are the indexes hard-coded elsewhere in this class: 0
	 * battery, 1 bt, 2 day name, 3 and 4 hours, 5 minutes, 6 month name, 7 wifi.
	 */
	private static final String entityKeys[] = {
		"batteryPercent",
		"bt",
		"dayName", 
		"hours12", 
		"hours24", 
		"minutes", 
		"monthName", 
		"wifi",
	};


	/**
	 * Serialized operator names, indexed by Operator ordinal when writing (toConfig, toString) and
	 * when reading (the PackedObject constructor), so they must follow the enum's order.
	 */
	private static final String[] operatorNames =  {
		"is", 
		"isnt", 
		"matches", 
		"notMatches",
		"lessThan",
		"greaterThan",
	};

	/**
	 * Localized operator labels in Operator ordinal order; operatorNamesShort returns the first
	 * four and equalityNames the first two.
	 */
	private static final int operatorNameIds[] = {
		R.string.op_name_is,
		R.string.op_name_isnt,
		R.string.op_name_matches,
		R.string.op_name_not_matches,
		R.string.op_name_less_than,
		R.string.op_name_greater_than,
	};


	// entity choices

	private static final int[] wifiStateNameIds = {
		R.string.ml_action_boolean_off,
		R.string.ml_action_boolean_on,
		R.string.state_name_enabling,
		R.string.state_name_disabling,
		R.string.state_name_unknown,
	};


	/**
	 * Wifi values stored in conditions, parallel to wifiStateNameIds.
	 */
	private static final String[] wifiStateNames = {
		"off",
		"on",
		"enabling",
		"disabling",
		"unknown",
	};

	/**
	 * Maps WifiManager state ints, autoboxed as keys, to stored names; wifiStateName reads an
	 * unmapped state as unknown.
	 */
	private static final Map wifiStateMap = new HashMap();

	static{
		wifiStateMap.put(WifiManager.WIFI_STATE_DISABLED, wifiStateNames[0]);
		wifiStateMap.put(WifiManager.WIFI_STATE_ENABLED, wifiStateNames[1]);
		wifiStateMap.put(WifiManager.WIFI_STATE_ENABLING, wifiStateNames[2]);
		wifiStateMap.put(WifiManager.WIFI_STATE_DISABLING, wifiStateNames[3]);
		wifiStateMap.put(WifiManager.WIFI_STATE_UNKNOWN, wifiStateNames[4]);
	}


	private static final int[] btStateNameIds = {
		R.string.ml_action_boolean_off,
		R.string.ml_action_boolean_on,
		R.string.state_name_enabling,
		R.string.state_name_disabling,
	};


	/**
	 * Bluetooth values stored in conditions, parallel to btStateNameIds.
	 */
	private static final String[] btStateNames = {
		"off",
		"on",
		"enabling",
		"disabling",
	};

	/**
	 * Maps BluetoothAdapter state ints to stored names; btStateName reads an unmapped state as
	 * off.
	 */
	private static final Map btStateMap = new HashMap();

	static{
		btStateMap.put(BluetoothAdapter.STATE_OFF, btStateNames[0]);
		btStateMap.put(BluetoothAdapter.STATE_ON, btStateNames[1]);
		btStateMap.put(BluetoothAdapter.STATE_TURNING_ON, btStateNames[2]);
		btStateMap.put(BluetoothAdapter.STATE_TURNING_OFF, btStateNames[3]);
	}

	// - end entity choices


	private String entity;
	private Operator operator;
	private String value;

	/**
	 * Throws ArrayIndexOutOfBoundsException unless entityIndex is 0 to 7, because setEntity
	 * indexes entityKeys directly.
	 */
	public Condition(int entityIndex, Operator eqOperator, String v){
		entity = "";
		operator = Operator.MATCHES;
		value = "";

		setEntity(entityIndex);
		setOperator(eqOperator);
		setValue(v);
	}

	public Condition(){
		entity = "";
		operator = Operator.MATCHES;
		value = "";
	} 

	/**
	 * A missing entity or value becomes an empty string, and an unknown operator name is logged
	 * and read as MATCHES.
	 */
	public Condition(PackedObject source){
		entity = source.getString("entity");
		if (entity == null)
			entity = "";

		String opName = source.getString("operator");

		int opIndex = Utils.indexOfString(opName, operatorNames);

		if (opIndex == -1){
			AppLog.error("Condition", "unknown operator: " + opName);
			operator = Operator.MATCHES;
		}
		else
			setOperator(Operator.values()[opIndex]);

		value = source.getString("value");
		if (value == null)
			value = "";
	}

	static public int entityIndex(String key){
		return Utils.indexOfString(key, entityKeys);
	}

	/**
	 * A leading ! inverts the whole result, and / separates alternatives that are tried in order.
	 * Within an alternative, * stands for any run of characters and + for at least one; everything
	 * else is literal, since it goes through Pattern.quote. An all-lowercase alternative matches
	 * case-insensitively. An empty pattern or a null target gives false, and that false is not
	 * inverted.
	 */
	static public boolean matchesPattern(String pattern, String target){

		boolean result = false;

		if (TextUtils.isEmpty(pattern))
			AppLog.warn("Condition", "null or empty pattern with target " + target);
		else if (target == null)
			AppLog.warn("Condition", "pattern " + pattern + " with null match target");
		else{
			
			boolean invertResult = false;

			if (pattern.charAt(0) == '!'){
				invertResult = true;
				pattern = pattern.substring(1);
			}
			
			// possible preceeding slashes will be ignored
			
			while (pattern.startsWith("/"))
				pattern = pattern.substring(1);

			// possible trailing slashes will be ignored
			
			while (pattern.endsWith("/"))
				pattern = pattern.substring(0, pattern.length() - 1);

			// Slashes at both ends were stripped above, so the split yields only the alternatives.
			String[] ors = pattern.split("/");
			
			for (int orIndex  = 0; orIndex < ors.length; orIndex++ ){
				String thisPattern = ors[orIndex];
				
				// use lowercase pattern to signal case insensitivity
	
				boolean caseInsensitive =  thisPattern.toLowerCase().equals(thisPattern);
	
				// expect pattern segments separated by + * or both
	
				String[] segments = thisPattern.split("[\\*\\+]");
				// Wildcard characters in the order they occur; the gap before segment i takes
				// boundaries[i-1], because each segment follows the wildcard just before it.
				List<Integer> boundaries = new ArrayList<Integer>();
	
				for (int index = 0; index < thisPattern.length(); index++){
					int character = thisPattern.codePointAt(index);
					if ((character == '*') || (character == '+'))
						boundaries.add(character);
				}
	
				String regex = "";
	
				boolean leadStar = thisPattern.startsWith("*");
				boolean leadPlus = thisPattern.startsWith("+");
	
				if ( (leadStar) || (leadPlus) )
					thisPattern = thisPattern.substring(1);
				
				boolean endStar = thisPattern.endsWith("*");
				boolean endPlus = thisPattern.endsWith("+");
				if ((endStar) || (endPlus) )
					thisPattern = thisPattern.substring(0, thisPattern.length() - 1);
	
				int nsegs = 0;
				
				// For ab+cd the segments are ab and cd and boundaries holds +, so the regex is
				// quoted ab, then .+, then quoted cd. Empty segments from a leading or doubled
				// wildcard add nothing and do not count in nsegs, so no gap is emitted before the
				// first real segment.
				for (int index = 0; index < segments.length; index++){
					if (nsegs > 0){
						Integer punc = boundaries.get(index - 1);
						if (punc == '*')
							regex += ".*";
						else
							regex += ".+";
					}
					if (segments[index].length() > 0){
						regex += Pattern.quote(segments[index]);
						nsegs++;
					}
				}
	
				// A leading wildcard yields an empty first segment that adds no gap, and the split
				// drops a trailing one, so end wildcards are added here instead; *ab matches xab.
				if (leadStar)
					regex = ".*" + regex;
				else if (leadPlus)
					regex = ".+" + regex;

				if (endStar)
					regex = regex + ".*";
				else if (endPlus)
					regex = regex + ".+";
	
				// DOTALL lets wildcards span newlines in the target.
				int options = Pattern.DOTALL;
				if (caseInsensitive)
					options |= Pattern.CASE_INSENSITIVE;
	
				// A syntax error is logged and leaves result false for this alternative.
				try{
					result = Pattern.compile(regex, options).matcher(target).matches();
				}
				catch(PatternSyntaxException e){
					AppLog.error("Condition", "bad regex syntax: " + thisPattern);
				}
			
				// The first matching alternative wins.
				if (result)
					break;
			}
			
			if (invertResult)
				result = !result;
		}

		return result;
	}

	static public final String [] operatorNamesFor(Resources resources){
		return Utils.getStrings(resources, operatorNameIds);
	}

	/**
	 * Localized labels for a choices entity, in the same order as choiceNamesFor; null for every
	 * other entity.
	 */
	static public String [] choicesFor(Resources resources, String key){
		String [] result = null;
		int index = entityIndex(key);
		if (index == 7)
			result = Utils.getStrings(resources, wifiStateNameIds);
		else if (index == 1)
			result = Utils.getStrings(resources, btStateNameIds);
		return result;
	}

	/**
	 * Reverses entityNames: finds name among the localized entity names and returns the key at the
	 * same position, so name must be one of those names.
	 */
	static public final String entityKeyFor(Resources resources, String name){
		return entityKeys[Utils.indexOfString(name, Utils.getStrings(resources, entityNameIds))];
	}

	static public final String [] operatorNamesShort(Resources resources){
		return new String[]{resources.getString(operatorNameIds[0]), resources.getString(operatorNameIds[1]), resources.getString(operatorNameIds[2]), resources.getString(operatorNameIds[3])};
	}

	/**
	 * The stored choice values for wifi (index 7) or bt (index 1), and null for any other entity;
	 * the arrays returned are the class's own.
	 */
	static public String [] choiceNamesFor(String key){
		String [] result = null;
		int index = entityIndex(key);
		if (index == 7)
			result = wifiStateNames;
		else if (index == 1)
			result = btStateNames;
		return result;
	}

	/**
	 * Battery percent, both hour entities and minutes are numeric; bt and wifi pick from fixed
	 * states; day and month names, and unknown keys, are text.
	 */
	static public ValueType valueTypeFor(String key){
		ValueType result = ValueType.TEXT;
		
		switch(Condition.entityIndex(key)){
			case 0:
			case 3:
			case 4:
			case 5:
				result = ValueType.NUMERIC;
				break;
			case 1:
			case 7:
				result = ValueType.CHOICES;
				break;
		}
		
		return result;
	}

	static public final String[] equalityNames(Resources resources){
		return new String[]{resources.getString(operatorNameIds[0]), resources.getString(operatorNameIds[1])};
	}

	static public final String wifiStateName(int state){
		return (wifiStateMap.containsKey(state) ?	(String)wifiStateMap.get(state) : (String)wifiStateMap.get(WifiManager.WIFI_STATE_UNKNOWN));
	}

	static public final List entityNames(Resources resources){
		List result = new ArrayList();
		for (int i=0; i<entityNameIds.length; i++)
			result.add(resources.getString(entityNameIds[i]));
		return result;
	}

	static public final String btStateName(int state){
		return (btStateMap.containsKey(state) ?	(String)btStateMap.get(state) : (String)btStateMap.get(BluetoothAdapter.STATE_OFF));
	}

	/**
	 * Each create factory snapshots one current state as an IS condition, which matchesOccurrence
	 * then compares rules against.
	 */
	static public final Condition createWifiCondition(int state){
		return new Condition(7, Operator.IS, wifiStateName(state));
	}

 	static public final Condition createBluetoothCondition(int state){
 		return new Condition(1, Operator.IS, btStateName(state));
 	}
 
 	static public final Condition createDayNameCondition(Resources resources){
 		return new Condition(2, Operator.IS, CalendarFormatter.getDayName(resources, CalendarFormatter.now(), true));
 	}

	static public final Condition createHours12Condition(){
		// Calendar.HOUR runs 0 to 11, so noon and midnight both give 0.
		return new Condition(3, Operator.IS, String.valueOf(CalendarFormatter.now().get(Calendar.HOUR)));
	}

	static public final Condition createBatteryPercentCondition(int percent){
		return new Condition(0, Operator.IS, String.valueOf(percent));
	}

	static public final Condition createMonthNameCondition(Resources resources){
		return new Condition(6, Operator.IS, CalendarFormatter.getMonthName(resources, CalendarFormatter.now(), true));
	}

	static public final Condition createHours24Condition(){
		return new Condition(4, Operator.IS, String.valueOf(CalendarFormatter.now().get(Calendar.HOUR_OF_DAY)));
	}

	static public final Condition createMinutesCondition(){
		return new Condition(5, Operator.IS, String.valueOf(CalendarFormatter.now().get(Calendar.MINUTE)));
	}
	
	/**
	 * Position of the value among the entity's choice names, or -1 when the value is not one of
	 * them.
	 */
	public int choiceIndex(){
		return Utils.indexOfString(getValue(), choiceNamesFor(getEntity()));
	}

	public String operatorNameFor(Resources resources, Operator oper){
		return operatorNamesFor(resources)[oper.ordinal()];
	}

	/**
	 * Stores the operator by its name from operatorNames, which the PackedObject constructor looks
	 * up again.
	 */
	public PackedObject toConfig(int copyHint){
		PackedObject packed = new PackedObject(getKind(), 1);
		packed.putString("entity", entity);
		packed.putString("operator", operatorNames[operator.ordinal()]);
		packed.putString("value", value);
		return packed;
	}

	public void setOperator(Operator o){
		operator = o;
	}

	/**
	 * This condition is the rule and occurred is a snapshot; only an equal, non-empty entity can
	 * match. LESS_THAN and GREATER_THAN compare occurred with this: batteryPercent lessThan 20
	 * against an occurred 15 gives 15 < 20, true. A value on either side that is not an integer
	 * gives false. IS and ISNT compare exact, case-sensitive strings, and the MATCHES pair uses
	 * this value as the pattern.
	 */
	public final boolean matchesOccurrence(Condition occurred){
		boolean result = false;

		if (hasEntity() && occurred.getEntity().equals(getEntity())){
			final String occuredVal = occurred.getValue();
			AppLog.debug("Condition", "occuredVal: " + occurred.getValue());
			switch(operator){
				case LESS_THAN:
				case GREATER_THAN:
					{
						boolean numeric = true;
						
						Integer expected = Utils.parseIntOrNull(getValue());
						Integer actual = Utils.parseIntOrNull(occuredVal);

						if (expected == null){
							AppLog.warn("Condition", "bad numeric value in numeric condition: " + getValue());
							numeric = false;
						}
						else if (actual == null){
							AppLog.warn("Condition", "bad numeric value in numeric condition: " + occuredVal);
							numeric = false;
						}
							
	
						if (numeric)
							result = (operator == Operator.LESS_THAN) ? (actual.intValue() < expected.intValue()) : (actual.intValue() > expected.intValue());
					}
					break;
				case IS:
					result = (occurred.getValue().equals(getValue()));
					break;
				case ISNT:
					result = (!occurred.getValue().equals(getValue()));
					break;
				case MATCHES:
					result = matchesPattern(getValue(), occurred.getValue());
					break;
				case NOT_MATCHES:
					result = !matchesPattern(getValue(), occurred.getValue());
					break;
			}
		}
		return result;
	}

	public final Operator getOperator(){
		return operator;
	}

	/**
	 * The entity must be wifi or bt, with index into the names choiceNamesFor gives it.
	 */
	public void setChoice(int index){
		value = choiceNamesFor(entity)[index];
	}

	public final String getValue(){
		return value;
	}

	/**
	 * index must be 0 to 7, as for the constructor.
	 */
	public void setEntity(int index){
		entity = entityKeys[index];
	}

	public final String getEntity(){
		return entity;
	}

	public void setValue(String v){
		value = v;
	}

	public final String getDisplayValue(Resources resources){
		String result = null;
		if (valueTypeFor(entity) == ValueType.CHOICES){
			// A value that is none of the choices, such as a pattern, is shown as it is.
			int index = choiceIndex();
			result = (index == -1) ? value : choicesFor(resources, entity)[index];
		}
		else
			result = value;
		return result;
	}

	public final boolean hasEntity(){
		return (!TextUtils.isEmpty(entity));
	}

	public String getKind(){
		return "Condition";
	}

	public String describe(Resources resources){
		return entity + " " + operatorNameFor(resources, operator) + " " + value;
	}

	/**
	 * Returns 0 and logs an error when the entity is empty or unknown.
	 */
	public final int getFlags(){
		int result = 0;
		int entityIndex = entityIndex(entity);
		if (entityIndex == -1)
			AppLog.error("Condition", "getFlags: no entity index for entity " +  entity);
		else
			result = entityFlags[entityIndex];
		return result;
	}

	/**
	 * Uses the stored operator names, not the localized labels that describe shows.
	 */
	public String toString(){
		return entity + " " + operatorNames[operator.ordinal()] + " " + value;
	}
	
}
