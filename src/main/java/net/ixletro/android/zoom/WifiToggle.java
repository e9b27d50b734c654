/*
 * Static helpers that read and switch Wi-Fi through the WifiManager from WIFI_SERVICE. Each public
 * method fetches the manager again and only logs an error when it is null. setWifiState changes
 * Wi-Fi only from the settled DISABLED or ENABLED states. getWifiState returns -1 without a
 * manager, and isWifiAvailable tests for that value.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiToggle {

	public static void setWifi(Context c, boolean set) {
		final WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
			AppLog.error("EW", "no wifi manager");
		else
			setWifiState(wm, set);
	}

	private static void setWifiState(WifiManager wm, boolean setOn) {
		// Asking for the current state does nothing, and the enabling, disabling and unknown
		// states fall to the default branch unchanged. A false return from setWifiEnabled is only
		// logged.
		int wifiState = wm.getWifiState();
		AppLog.debug("EW", "setWifiAux: state: " + wifiState + " set: " + setOn);

		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLED:
			if (setOn) {
				if (!wm.setWifiEnabled(true))
					AppLog.warn("EW", "wifi enable failed");
			}
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			if (!setOn) {
				if (!wm.setWifiEnabled(false))
					AppLog.warn("EW", "wifi disabled failed");
			}
			break;
		default:
			AppLog.debug("EW", "skipping enable/disable, unknown state");
			break;
		}
	}

	// true when a wifi manager is present
	public static boolean isWifiAvailable(Context c) {
		return getWifiState(c) != -1;
	}

	public static int getWifiState(Context c) {
		final WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		int res;
		if (wm == null) {
			AppLog.error("EW", "no wifi manager");
			res = -1;
		}
		else
			res = wm.getWifiState();
		return res;
	}

	/**
	 * ENABLED switches off and DISABLED switches on, both through setWifiState; any transitional
	 * state is skipped.
	 */
	public static void toggleWifi(Context c) {
		final WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
			AppLog.error("EW", "no wifi manager");
		else {
			final int state = wm.getWifiState();
			if (state == WifiManager.WIFI_STATE_ENABLED)
				setWifiState(wm, false);
			else if (state == WifiManager.WIFI_STATE_DISABLED)
				setWifiState(wm, true);
			else
				AppLog.debug("EW", "skipping wifi toggle, unknown state");
		}
	}
}
