/*
 * Stores and computes the pixel size of home screen cells for portrait and for landscape. Width,
 * height and the two spacing values for each orientation live in the state prefs. Unset sizes fall
 * back to density-based defaults that initDefaults copies into IconSizes, and unset spacings fall
 * back to 0. Built-in presets are matched against a key made from the OS release, model, home
 * activity and build id, and loadBuiltinValues writes a match into the prefs. The getCell* methods
 * turn a cell count into a widget size.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Per-orientation cell width, height and spacing, kept in the state prefs, plus built-in presets
 * chosen by a device key. Portrait values fall back to IconSizes.portrait*, landscape values to
 * IconSizes.landscape*.
 */
public class CellInfo {
	
	/**
	 * Equals the number of entries in ordinalNames, which parseOrdinal and getOrdinalName index.
	 */
	public static final int ordinalCount = 10;

	/**
	 * LinkedHashMap keeps insertion order, which findPresetValue relies on to pick the first
	 * matching preset.
	 */
	private static final Map presets = new LinkedHashMap();
	private static final String ordinalNames[] = { "One", "Two", "Three", "Four", 
													"Five", "Six", "Seven", "Eight", 
													"Nine", "Ten" };
													
	static {
		
	    //  e.g.    <model> <activity name> <os> <build> = <pw>,<ph>,<pdw>,<pdh>;<lw>,<lh>,<ldw>,<ldh>
	    //  "*" matches any value, -1 leaves the stored value unchanged
		
		// ----------------- legend -----------------------------
		
		// port_w, port_h, port_wMargin, port_hMargin, land_w, land_h, land_wMargin, land_hMargin

		// ----------------- end legend -----------------------------

		addPreset("Sony Ericsson Xperia X10 Mini Pro", 
				"org.zeam.Launcher", "*", "FRG83",
				"72,76,0,0;72,72,0,0");

		addPreset("HTC Desire CDMA", 
				"com.android.launcher.Launcher", "*", "FRF91",
				"120,150,0,26;72,72,0,0");

		addPreset("Desire HD", 
				"com.htc.launcher.Launcher", "*", "FRG83D",
				"120,150,0,26;72,72,0,0");

		addPreset("PC36100", 
				"com.htc.launcher.Launcher", "*", "*",
				"120,150,18,30,-1,-1,-1,-1");

		addPreset("SAMSUNG-SGH-I897", 
				"com.ebproductions.android.launcher.Launcher", "*", "*",
				"120,150,0,12;-1,-1,-1,-1");

		addPreset("PB99400", 
				"com.htc.launcher.Launcher", "*", "*",
				"120,150,0,26;-1,-1,-1,-1");

		addPreset("Nexus S", 
				"com.android.launcher2.Launcher", "*", "*",
				"120,150,0,12;-1,-1,-1,-1");

    	addPreset("SGH-T959", "com.ebproductions.android.launcher.Launcher", "*", "*", "120,150,0,0;160,110,0,0");

    	addPreset("SPH-D700", "com.sec.android.app.twlauncher.Launcher", "*", "SyndicateROM_1.0.2_(Shuriken)",
    			"120,150,0,0;160,110,0,0");
    	
    	addPreset("*", "com.android.launcher.Launcher", "*", "DRC92", "80,100,0,0;106,74,0,0");
    	
    	addPreset("HTC Desire", "*", "*", "*", "120,150,0,22;-1,-1,-1,-1");
		
    	addPreset("DROIDX", "com.motorola.blur.home.HomeActivity", "*", "*", "120,150,2,44;-1,-1,-1,-1");

    	addPreset("*", "com.android.launcher2.Launcher", "*", "*", "120,150,0,22;-1,-1,-1,-1");

    	addPreset("HTC Hero", "*", "*", "*", "80,100,0,0;106,74,2,14");
	}
	
	/**
	 * A second preset with the same four key fields replaces the earlier data but keeps the
	 * earlier position in the order.
	 */
	private static void addPreset(final String model,
								  final String activity,
								  final String release,
								  final String buildId,
								  final String data) {
		presets.put(makeKey(model, activity, release, buildId), data);
	}
	
	public static boolean hasPreset(final PackageManager packageManager) {
		return findPresetValue(getDeviceKey(packageManager)) != null;
	}
	
	/**
	 * Returns the value of a preset whose four key fields each equal the device field or are "*",
	 * or null if none does. When several presets match, the one added first wins, so a device's
	 * own preset stands above the general one for its launcher.
	 */
	public static String findPresetValue(final String deviceKey) {
		String matchValue = null;
		
		// Pattern.quote is needed because split takes a regex, and a bare "|" would match the
		// empty string.
		final String[] deviceKeyFields = deviceKey.split(Pattern.quote("|"));
		
		for (final Object o: presets.entrySet()) {
			final Map.Entry e = (Map.Entry)o;
			
			final String[] fields = ((String)e.getKey()).split(Pattern.quote("|"));
			
			// number of matching fields
			int matches = 0;
			
			// always have same field count
			for (int i=0;
					 i<deviceKeyFields.length 
					 && (fields[i].equals("*") || deviceKeyFields[i].equals(fields[i]));
					 i++) {
				matches++;
			}

			// A field mismatch stops the counting loop early, so only a preset whose every field
			// matched reaches 4. For example, device "2.3|Nexus
			// S|com.android.launcher2.Launcher|X" against preset "*|Nexus
			// S|com.android.launcher2.Launcher|*" counts 4 and wins.
			if (matches == 4) {
				// found it
				matchValue = (String)e.getValue();
				break;
			}
		}
		
		return matchValue;
	}
	
	/**
	 * The field order is os, model, activity, build. getDeviceKey and addPreset both build keys
	 * here, so both sides of the match share one layout.
	 */
	private static String makeKey(final String model, final String activity, final String os, final String build) {
		return Utils.join("|", new String[] { os, model, activity, build });
	}
	
	/**
	 * getWidth and getHeight fall back to these IconSizes fields when no size is stored, so this
	 * should run before sizes are read.
	 */
	public static void initDefaults(final Context context) {

		IconSizes.portraitWidth = getDefaultWidth(context, false);
		IconSizes.portraitHeight = getDefaultHeight(context, false);
		IconSizes.landscapeWidth = getDefaultWidth(context, true);
		IconSizes.landscapeHeight = getDefaultHeight(context, true);

		AppLog.debug("CellInfo", "inited cell dim defaults: "+
				 "port: "+IconSizes.portraitWidth+"x"+IconSizes.portraitHeight+" "+
				 "land: "+IconSizes.landscapeWidth+"x"+IconSizes.landscapeHeight+
				 ", no margins");
	}

	public static String getDeviceKey(final PackageManager packageManager) {
		// Including the home activity name lets one model get different presets for different
		// launchers.
		return makeKey(Build.MODEL, Utils.getHomeActivityName(packageManager), android.os.Build.VERSION.RELEASE, Build.ID);
	}
	
	public static boolean isCellLocked(final Context context) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		return sp.getBoolean("cl", false);
	}

	public static void setCellLocked(final Context context, final boolean locked) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		sp.edit().putBoolean("cl", locked).commit();	
	}
	
	public static void loadBuiltinValues(final Context context) {

		final PackageManager packageManager = context.getPackageManager(); 
		
		final String deviceKey = CellInfo.getDeviceKey(packageManager);
		// The data holds a portrait group before ";" and a landscape group after it, each written
		// as w,h,mw,mh.
		final String presetData = CellInfo.findPresetValue(CellInfo.getDeviceKey(packageManager));
		
		if (presetData == null) {
			AppLog.debug("CellInfo", "no builtin values for this device found: "+deviceKey);
		}
		else {
			// per orientation: width, height, width margin, height margin
			// these numbers are the values we want to preset for this device
			{
				AppLog.debug("CellInfo", "found cell info for tuple "+deviceKey+": "+presetData+ ", store values");
							
				final String[] orientationValues = presetData.split(";");
				
				for (int oi=0; oi < orientationValues.length; oi++) {
					// Index 0 is portrait and index 1 is landscape.
					final boolean land = oi == 1;
					
					final String[] values = orientationValues[oi].split(",");
					
					final int w   = Integer.valueOf(values[0]);
					final int h   = Integer.valueOf(values[1]);
					final int mw  = Integer.valueOf(values[2]);
					final int mh  = Integer.valueOf(values[3]);
					
					// A -1 skips that setter, so the stored value, or its fallback, stays in
					// effect. For example, "120,150,0,12;-1,-1,-1,-1" sets all four portrait
					// values and leaves landscape alone.
					if (w != -1) CellInfo.setWidth(context,   land, w);
					if (h != -1) CellInfo.setHeight(context,  land, h);
					if (mw != -1) CellInfo.setWidthMargin(context,  land, mw);
					if (mh != -1) CellInfo.setHeightMargin(context, land, mh);
				}
			}
		}
	}
	

	/**
	 * Writes the same text shape as the preset data and as parseSizes reads, portrait first, with
	 * fallbacks filled in for unset values.
	 */
	public static String toPrefsString(final Context context) {
		return 
				getWidth(context, false)  + "," + 
				getHeight(context, false) + "," + 
				getWidthMargin(context, false)  + "," + 
				getHeightMargin(context, false) + ";" +
				getWidth(context, true)  + "," + 
				getHeight(context, true) + "," + 
				getWidthMargin(context, true)  + "," + 
				getHeightMargin(context, true);
	}
		
	/**
	 * Cells sit side by side with one spacing between neighbours, so 3 cells of 80 with spacing 10
	 * give 240 + 20 = 260. For 0 cells the result is minus one spacing.
	 */
	public static int computeSize(final int cells, final int cellSize, final int spaceSize) {
		return (cells * cellSize) + ((cells-1) * spaceSize);
	}
	
	
			
	/**
	 * Converts dp to pixels with rounding. At density 1.5, portrait gives 80 * 1.5 + 0.5 = 120.5,
	 * which becomes 120, and landscape gives 106 * 1.5 + 0.5 = 159.5, which becomes 159.
	 */
	public static final int getDefaultWidth(final Context context, final boolean land) {
		final float density = context.getResources().getDisplayMetrics().density;

		return land ?
				(int) (106 * density + 0.5f) :
				(int) (80  * density + 0.5f); 
	}

	/**
	 * At density 1.5 this gives 150 for portrait and 111 for landscape, with the same rounding as
	 * getDefaultWidth.
	 */
	public static final int getDefaultHeight(final Context context, final boolean land) {
		final float density = context.getResources().getDisplayMetrics().density;

		return land ?
				(int) (74 * density + 0.5f)  :
				(int) (100 * density + 0.5f); 
	}

	
	public static boolean isLandscape(final Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * The ForOrientation setters write to whichever orientation the configuration reports at the
	 * moment of the call.
	 */
	public static void setWidthForOrientation(final Context context, final int value) {
		setWidth(context, isLandscape(context), value);
	}
			
	/**
	 * commit writes synchronously, so a following getWidth sees the new value. The key ends in "l"
	 * for landscape and "p" for portrait.
	 */
	public static void setWidth(final Context context, final boolean land, final int value) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		sp.edit().putInt(land ? "cwl" : "cwp", value).commit();
		AppLog.debug("CellInfo", "PUT WIDTH land "+land+" val "+value);
	}	
	
	public static void setHeightForOrientation(final Context context, final int value) {
		setHeight(context, isLandscape(context), value);
	}
	
	public static void setHeight(final Context context, final boolean land, final int value) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		sp.edit().putInt(land ? "chl" : "chp", value).commit();	
	}
	
	public static void setWidthMarginForOrientation(final Context context, final int value) {
		setWidthMargin(context, isLandscape(context), value);
	}

	public static void setWidthMargin(final Context context, final boolean land, final int value) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		sp.edit().putInt(land ? "cwdl" : "cwdp", value).commit();	
	}	
	
	public static void setHeightMarginForOrientation(final Context context, final int value) {
		setHeightMargin(context, isLandscape(context), value);
	}

	public static void setHeightMargin(final Context context, final boolean land, final int value) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		sp.edit().putInt(land ? "chdl" : "chdp", value).commit();	
	}	
	
	/**
	 * Only the keys of the current orientation are removed, so the other orientation keeps its
	 * values. Removed sizes fall back to the IconSizes defaults and removed spacings fall back to
	 * 0.
	 */
	public static void clearCellPrefs(final Context context, final boolean clearSize, final boolean clearMargin) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		final SharedPreferences.Editor editor = sp.edit();
		if (clearSize) {
			if (isLandscape(context)) {
				editor.remove("cwl");
				editor.remove("chl");
			} else {
				editor.remove("cwp");
				editor.remove("chp");			
			}
		}
		if (clearMargin) {
			if (isLandscape(context)) {
				editor.remove("chdl");
				editor.remove("cwdl");	
			} else {
				editor.remove("chdp");
				editor.remove("cwdp");			
			}		
		}
		editor.commit();
		// The cell size is unlocked on every call, even when both flags are false.
		setCellLocked(context, false);
	}

	public static int getCurrentWidthMargin(Context context) {
		return getWidthMargin(context, isLandscape(context));
	}
	
	public static int getCurrentWidth(Context context) {
		return getWidth(context, isLandscape(context));
	}

	public static int getCurrentHeightMargin(Context context) {
		return getHeightMargin(context, isLandscape(context));
	}
	
	public static int getHeight(final Context context, final boolean land) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		// Landscape falls back to IconSizes.landscapeHeight and portrait to IconSizes.portraitHeight.
		return land ? sp.getInt("chl", IconSizes.landscapeHeight) : sp.getInt("chp", IconSizes.portraitHeight);
	}
	
	public static int getWidth(final Context context, final boolean land) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		final int value = land ? sp.getInt("cwl", IconSizes.landscapeWidth) : sp.getInt("cwp", IconSizes.portraitWidth);
		AppLog.debug("CellInfo", "GET WIDTH land "+land+" val "+value);
		return value;
	}
	
	public static int getHeightMargin(final Context context, final boolean land) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		return land ? sp.getInt("chdl", 0) : sp.getInt("chdp", 0);
	}
	
	/**
	 * With no stored value the spacing is 0, so computeSize then gives just cells times cell size.
	 */
	public static int getWidthMargin(final Context context, final boolean land) {
		final SharedPreferences sp = Utils.getStatePrefs(context);
		return land ? sp.getInt("cwdl", 0) : sp.getInt("cwdp", 0);
	}

	/**
	 * Uses the stored margin as the gap between cells, so width 120 and margin 18 for 4 cells give
	 * 480 + 54 = 534.
	 */
	public static int getCellWidth(final Context context, final int cellCount, final boolean landscape) {
		return computeSize(cellCount, getWidth(context, landscape), getWidthMargin(context, landscape));
	}

	public static int getCellWidthForLayout(final Context context, final int cellCount) {
		return getCellWidth(context, cellCount, isLandscape(context));
	}

	/**
	 * The margin is taken off both sides, so 260 with margin 8 gives 260 - 16 = 244.
	 */
	public static int getCellWidthWithMargin(final Context context, final int cellCount, final int margin, final boolean landscape) {
		return getCellWidth(context, cellCount, landscape) - (2 * margin);
	}

	public static int getCellHeight(final Context context, final int cellCount, final boolean landscape) {
		return computeSize(cellCount, getHeight(context, landscape), getHeightMargin(context, landscape));
	}

	public static int getCellHeightForLayout(final Context context, final int cellCount) {
		return getCellHeight(context, cellCount, isLandscape(context));
	}

	public static int getCellHeightWithMargin(final Context context, final int cellCount, final int margin, final boolean landscape) {
		return getCellHeight(context, cellCount, landscape) - (2 * margin);
	}

	public static int getCurrentHeight(final Context context) {
		return getHeight(context, isLandscape(context));
	}
	

	// returns null if the string is missing or malformed
	public static int[][] parseSizes(final String sizes) {
		
		int[][] parsed = null;
		
		if (sizes == null)
			return parsed;
		
		String[] sizesLH = sizes.split(Pattern.quote(";"));
		
		// Only exactly two ";" groups of exactly four integers are accepted. Any other count, or a
		// number that fails to parse, yields null rather than a partly filled array.
		if (sizesLH != null &&
			sizesLH.length == 2) {
			parsed = new int[2][4]; // 'portrait,landscape' X 'WxH margin'
			for (int i=0; i<2; i++) {
				String[] sizeVals = sizesLH[i].split(Pattern.quote(","));
				if (sizeVals != null &&
					sizeVals.length == 4) {
					for (int j=0; j<4; j++) {
						Integer intVal = Utils.parseIntOrNull(sizeVals[j]);
						if (intVal == null) {
							// This break only leaves the inner loop; the null check below then
							// leaves the outer one.
							parsed = null;
							break;				
						}
						
						parsed[i][j] = intVal;
					}
				} else {
					parsed = null;
				}
				if (parsed == null)
					break;
			}
		}

		return parsed;
	}
	
	/**
	 * Ordinals are one-based while ordinalNames is zero-based, so "One" gives 1 and "Ten" gives
	 * 10.
	 */
	public static int parseOrdinal(String rs) {
		return Utils.indexOfString(rs, ordinalNames)+1;
	}
	
	/**
	 * count must be 1 to 10, since 0 or 11 falls outside ordinalNames and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getOrdinalName(int count) {
		return ordinalNames[count-1];
	}

	public static void sendCalibrationEmail(Context context) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra("exit_on_sent", true);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"calibration@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, "Zoom Calibration Data");	
		// The body is the device key, a blank line, then the current sizes in prefs format, which
		// is the same shape as a preset's key and data.
		intent.putExtra(Intent.EXTRA_TEXT, getDeviceKey(context.getPackageManager())+"\n\n"+toPrefsString(context));
		intent.setType("text/plain");
		context.startActivity(intent);
	}
}
