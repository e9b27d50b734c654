/*
 * Replaces $NAME$ placeholders in text with current date, time or battery values. expandVariables
 * scans the text with variablePattern and hands each match to getVariableValue, which compares it
 * against the fixed variableNames entries; unknown names and empty results leave the placeholder
 * as written. variableFlags and variableLabelIds line up with variableNames by index, so
 * getFlagsFor can report which kinds of value a text uses and getLabelIds can supply display
 * labels. A new variable needs an entry at the same index in all three arrays and a branch in
 * getVariableValue.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeVariables {

	// eg $HOUR12$: a $, a word character other than underscore, one or more word characters,
	// a word character other than underscore, then a closing $

	private static Pattern variablePattern = Pattern.compile(
		"\\$[\\w&&[^_]][\\w\\d]+[\\w\\d&&[^_]]\\$"
				, 0);

	// display 
	
	public static int getBatteryPercent(final Context c) {
		// Stays -1 when there is no battery intent or it carries no extras.
		int result = -1;

		final Context ac = c.getApplicationContext();

		final IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver nothing is registered; the call only returns the current sticky
		// battery broadcast.
		final Intent batteryStatus = ac.registerReceiver(null, iFilter);
		if (batteryStatus == null)
			AppLog.warn("V", "got null intent from register battery changed receiver");
		else {
			final Bundle extras = batteryStatus.getExtras(); 
			if (extras != null)
				result = percentFromExtras(extras);
		}
		return result;
	}
	
	public static int percentFromExtras(final Bundle extras) {
		final int level  = extras.getInt(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = extras.getInt(BatteryManager.EXTRA_SCALE, -1);
		// Integer percentage, e.g. level 45 and scale 50 give 90. It is -1 when level is missing
		// or scale is missing or zero, which also avoids dividing by zero.
		return (level < 0 || scale <= 0)?-1:(100 * level / scale);
	}

	// flags per variable, same order as variableNames
	private static final int[] variableFlags = new int[] {
		4,		// YEAR 
		4,		// DAYOFMONTH
		2,		// HOUR12
		2,		// HOUR12SH
		2,		// HOUR24
		2,		// AMPM
		1,		// MINUTE
		4,		// DAYNAME
		4,		// DAYNAMESH
		4,		// MONTHNAME
		4,		// MONTHNAMESH
		32,		// BATTERYP
	};	

	/**
	 * ORs the flags of each variable whose exact name appears in text, e.g. "$HOUR12$:$MINUTE$"
	 * gives 2|1 = 3. "$HOUR12SH$" does not count as "$HOUR12$" because the closing $ is part of
	 * the name.
	 */
	public static int getFlagsFor(final String text) {
		int flags = 0;
		for (int i = 0; i < variableNames.length; i++)
			if (text.contains(getVariableName(i)))
				flags |= variableFlags[i];
		return flags;
	}
	
	private static String[] variableNames = new String[] {
		"$YEAR$",
		"$DAYOFMONTH$",
		"$HOUR12$",
		"$HOUR12SH$",
		"$HOUR24$",
		"$AMPM$",
		"$MINUTE$",
		"$DAYNAME$",
		"$DAYNAMESH$",
		"$MONTHNAME$",
		"$MONTHNAMESH$",
		"$BATTERYP$",
	};
	
	/**
	 * No bounds check; index must be below variableNames.length.
	 */
	public static String getVariableName(final int index) { return variableNames[index]; }
	
	private static int[] variableLabelIds = new int[] {
		R.string.v_year,
		R.string.v_day_of_month,
		R.string.v_hours_12,
		R.string.v_hours_12_short,
		R.string.v_hours_24,
		R.string.v_am_pm,
		R.string.v_minutes,
		R.string.v_day_name,
		R.string.v_day_name_short,
		R.string.v_month_name,
		R.string.v_month_name_short,
		R.string.v_battery_percent,
	};
	
	/**
	 * Copies the text between matches unchanged and substitutes each match, e.g. "Time
	 * $HOUR24$:$MINUTE$" at 9:05 becomes "Time 09:05". Null or empty text is returned as is.
	 */
	public static String expandVariables(final Context context, final String text) {
		
		if (TextUtils.isEmpty(text))
			return text;
		else {
			final Matcher matcher = variablePattern.matcher(text);

			int offsetIn = 0;
			final StringBuilder output = new StringBuilder();

			while (matcher.find()) {
				final int start = matcher.start();
				final int end   = matcher.end();

				// Copies the literal text between the previous match and this one.
				output.append(text.substring(offsetIn, start));

				final String varName = matcher.group();
				String varValue = getVariableValue(context, varName);
				
				if (TextUtils.isEmpty(varValue))
					varValue = varName;
				output.append(varValue);

				offsetIn = end;
			}

			// Appends whatever follows the last match, or the whole text if nothing matched.
			output.append(text.substring(offsetIn, text.length()));

			return output.toString();
		}
	}

	public final static int[] getLabelIds() {
		return variableLabelIds;
	}
	
	public static String getVariableValue(final Context context, final String varName) {

		String varValue = null;

		// Returns null for names that match no branch. Each branch reads a fresh
		// CalendarFormatter.now().
		if (varName.equals(getVariableName(0)))
			varValue = String.valueOf(CalendarFormatter.now().get(Calendar.YEAR));
		else
			if (varName.equals(getVariableName(1)))
				varValue = String.valueOf(CalendarFormatter.now().get(Calendar.DAY_OF_MONTH)); 
			else
				if (varName.equals(getVariableName(2))) {
					// Calendar.HOUR runs 0 to 11, so 0 is shown as 12 and one-digit hours are
					// zero-padded: 13:00 gives "01" here and "1" for the short form.
					final int hour = CalendarFormatter.now().get(Calendar.HOUR);
					varValue = String.valueOf(hour != 0?hour:12);
					if (varValue.length() == 1)
						varValue = "0" + varValue;
				}
				else
					if (varName.equals(getVariableName(3))) {
						final int hour = CalendarFormatter.now().get(Calendar.HOUR);
						varValue = String.valueOf(hour != 0?hour:12);
					}
					else
						if (varName.equals(getVariableName(5)))
							varValue = context.getString(CalendarFormatter.now().get(Calendar.AM_PM) == Calendar.AM?
									R.string.time_am:R.string.time_pm);
						else
							if (varName.equals(getVariableName(4))) {
								varValue = String.valueOf(CalendarFormatter.now().get(Calendar.HOUR_OF_DAY));
								if (varValue.length() == 1)
									varValue = "0" + varValue;
							}
							else
								if (varName.equals(getVariableName(6))) {
									varValue = String.valueOf(CalendarFormatter.now().get(Calendar.MINUTE));
									if (varValue.length() == 1)
										varValue = "0" + varValue;
								}
								else
									if (varName.equals(getVariableName(7)))
										varValue = CalendarFormatter.getDayName(context.getResources(), 
												CalendarFormatter.now(), true);
									else
										if (varName.equals(getVariableName(8)))
											varValue = CalendarFormatter.getDayName(context.getResources(), 
													CalendarFormatter.now(), false);
										else
											if (varName.equals(getVariableName(9)))
												varValue = CalendarFormatter.getMonthName(context.getResources(), 
													CalendarFormatter.now(), true);
											else
												if (varName.equals(getVariableName(10)))
													varValue = CalendarFormatter.getMonthName(context.getResources(), 
															CalendarFormatter.now(), false);
												else
													if (varName.equals(getVariableName(11)))
														varValue = Integer.toString(getBatteryPercent(context));
		
		return varValue;
	}

}
