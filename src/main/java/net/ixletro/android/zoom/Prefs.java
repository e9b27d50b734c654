/*
 * Preference activity plus static readers over the default shared preferences. onCreate loads the
 * defaults and registers for changes. Each change reloads AppLog's flag, and a change to pk_sizes
 * walks providerSizes to enable or disable each MyAppWidgetProvider class. getPrefs applies the
 * prefs.xml defaults before every read, so the readers see defaults for keys never set.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Set;

/**
 * The preference screen (res/xml/prefs.xml) and static readers of its values. Unset values take
 * the defaults of prefs.xml. A change of the enabled widget sizes enables or disables the
 * matching widget providers.
 */
public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Every size that has a widget provider, ascending.
	 */
	private static final int[][] providerSizes = {
		{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 1}, {2, 2}, {2, 3}, {2, 4},
		{3, 1}, {3, 2}, {3, 3}, {3, 4}, {4, 1}, {4, 2}, {4, 3}, {4, 4}, {8, 8}
	};

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Called for its side effect of writing the defaults before the screen is loaded.
		getPrefs(this);
		addPreferencesFromResource(R.xml.prefs);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, so no change reaches a destroyed screen.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		AppLog.loadPreferences(prefs);
		if ("pk_sizes".equals(key))
			for (int[] size : providerSizes)
				Utils.setComponentEnabled(getPackageManager(),
					"net.ixletro.android.zoom.MyAppWidgetProvider" + CellInfo.getOrdinalName(size[0]) + "By" + CellInfo.getOrdinalName(size[1]),
					isSizeSupported(this, size[0], size[1]));
	}

	public static SharedPreferences getPrefs(final Context context) {
		// With readAgain false, the defaults are applied only once and existing user values are
		// never overwritten.
		PreferenceManager.setDefaultValues(context, R.xml.prefs, false);
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(final Context context, final String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static String getString(final Context context, final String key) {
		return getPrefs(context).getString(key, "");
	}

	// List preferences store their numbers as strings.
	public static int getInt(final Context context, final String key) {
		// Throws NumberFormatException if the stored string is empty or not a number, for example
		// for a missing key with no default.
		return Integer.parseInt(getString(context, key));
	}

	/**
	 * An ActivityInfo.SCREEN_ORIENTATION_* value: 1 portrait, 0 landscape, -1 follows the device.
	 */
	public static int getScreenOrientation(final Context context) {
		return getInt(context, "pk_orientation");
	}

	public static boolean isSizeSupported(final Context context, final int cellsWide, final int cellsHigh) {
		final Set<String> sizes = getPrefs(context).getStringSet("pk_sizes", null);
		// Sizes are stored as strings such as "2x3", and a missing set means that no size is
		// supported.
		return (sizes != null) && sizes.contains(cellsWide + "x" + cellsHigh);
	}

	/**
	 * Appends the enabled sizes in ascending order.
	 */
	public static void addCellSizes(final Context context, final List<Integer> wides, final List<Integer> highs) {
		// Walking providerSizes keeps the output ascending and skips any stored size that has no
		// provider. Both lists grow together, so they stay the same length.
		for (int[] size : providerSizes)
			if (isSizeSupported(context, size[0], size[1])) {
				wides.add(size[0]);
				highs.add(size[1]);
			}
	}
}
