/*
 * Static helpers that read and switch the default Bluetooth adapter. Each public method fetches
 * the adapter again and only logs an error when there is none. Every change goes through
 * setBluetoothState, which acts only from the settled ON or OFF states. getBluetoothState returns
 * -1 when no adapter exists, and isBluetoothAvailable tests for that value.
 */
package net.ixletro.android.zoom;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class BluetoothToggle {
	private static void setBluetoothState(BluetoothAdapter btAdapter, boolean setOn) {
		// Asking for the state the adapter already has does nothing, and transitional states such
		// as turning on or off fall to the default branch unchanged. A false return from enable or
		// disable is only logged.
		int state = btAdapter.getState();
		AppLog.debug("EBT", "setBTAux: state: " + state + " set: " + setOn);
		switch (state) {
		case BluetoothAdapter.STATE_OFF:
			if (setOn) {
				if (!btAdapter.enable())
					AppLog.warn("EBT", "BT enable failed");
			}
			break;
		case BluetoothAdapter.STATE_ON:
			if (!setOn) {
				if (!btAdapter.disable())
					AppLog.warn("EBT", "BT disable failed");
			}
			break;
		default:
			AppLog.debug("EBT", "skipping enable/disable, unknown state");
			break;
		}
	}

	public static void setBluetooth(Context c, boolean set) {
		final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null)
			AppLog.error("EBT", "no BT adapter");
		else
			setBluetoothState(btAdapter, set);
	}

	// true when a Bluetooth adapter is present
	public static boolean isBluetoothAvailable(Context c) {
		return getBluetoothState(c) != -1;
	}

	public static int getBluetoothState(Context c) {
		final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		int res = -1;
		if (btAdapter == null)
			AppLog.error("EBT", "no BT adapter");
		else
			res = btAdapter.getState();
		return res;
	}

	/**
	 * ON switches off and OFF switches on, both through setBluetoothState; any transitional state
	 * is skipped.
	 */
	public static void toggleBluetooth(Context c) {
		final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null)
			AppLog.error("EBT", "no BT adapter");
		else {
			final int state = btAdapter.getState();
			if (state == BluetoothAdapter.STATE_ON)
				setBluetoothState(btAdapter, false);
			else if (state == BluetoothAdapter.STATE_OFF)
				setBluetoothState(btAdapter, true);
			else
				AppLog.debug("EBT", "skipping BT toggle, unknown state");
		}
	}
}
