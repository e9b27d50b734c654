/*
 * Runs a packed BooleanAction sent as a broadcast with the ACTION_EXECUTE action and an "action"
 * bundle extra. Each missing or wrong part (intent, action string, extra, bundle) is logged and
 * the broadcast is ignored. Exceptions from running the action are caught and logged, so onReceive
 * does not throw them.
 */
package net.ixletro.android.zoom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ExeReceiver extends BroadcastReceiver {

	/**
	 * Only packed objects named "BooleanAction" are run; any other packed name does nothing.
	 */
	private void executeAction(Context context, Bundle bundle) {

        PackedObject packed = new PackedObject(bundle);

        if (packed.getPackedName().equals("BooleanAction")) {

            BooleanAction ba = new BooleanAction(packed);

            // target 0: wifi, 1: bluetooth; value 2: toggle, 1: on, otherwise off
            if (ba.getToggleTarget() == 0) {
                if (ba.getValue() == 2)
                    WifiToggle.toggleWifi(context);
                else
                    WifiToggle.setWifi(context, ba.getValue() == 1);
            }
            else if (ba.getToggleTarget() == 1) {
                if (ba.getValue() == 2)
                    BluetoothToggle.toggleBluetooth(context);
                else
                    BluetoothToggle.setBluetooth(context, ba.getValue() == 1);
            }
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {

		String component = "ER";

		if (intent == null)
			AppLog.error(component, "null intent");
		else {

            String action = intent.getAction();

            // A null or different action string is rejected before any extra is read.
            if (action == null || !action.equals("net.ixletro.android.zoom.ACTION_EXECUTE"))
                AppLog.error(component, "bad action: " + action);

            else {
                if (intent.hasExtra("action")) {

                    Bundle bundle = intent.getBundleExtra("action");

                    if (bundle == null)
                        AppLog.error(component, "null bundle");
                    else
                        try {
                            executeAction(context, bundle);
                        } catch (Exception e) {
                            AppLog.logThrowable(component, "handleAction", e);
                        }
                }
                else
                    AppLog.error(component, "no action");
            }
        }
	}
}
