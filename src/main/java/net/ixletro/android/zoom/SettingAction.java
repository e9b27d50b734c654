/*
 * Opens one system settings screen from a widget click, with type code 4. Each row of the settings
 * table ties a stored name to a label resource and an intent action. The action object keeps only
 * the name, which its config stores under "name". The UI side works in label ids: getLabelIds
 * lists them in table order and the int constructor maps one back to its name. createPendingIntent
 * and getLabel look the name up in the table again.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SettingAction extends Action implements PackedSource {

	/**
	 * Row order sets the order returned by getLabelIds. Every lookup stops at the first matching
	 * row, so a repeated name or label id would only ever reach its first row.
	 */
	private static final LabeledValue[] settings = new LabeledValue[] {
		new LabeledValue("main", R.string.settings_main, Settings.ACTION_SETTINGS),
		new LabeledValue("accessibility", R.string.settings_accessibility, Settings.ACTION_ACCESSIBILITY_SETTINGS),
		new LabeledValue("account", R.string.settings_account, Settings.ACTION_ADD_ACCOUNT),
		new LabeledValue("airplane_mode", R.string.settings_airplane, Settings.ACTION_AIRPLANE_MODE_SETTINGS),
		new LabeledValue("apn", R.string.settings_apn, Settings.ACTION_APN_SETTINGS),
		new LabeledValue("application", R.string.settings_app, Settings.ACTION_APPLICATION_SETTINGS),
		new LabeledValue("battery_info", R.string.settings_battery_info, "com.android.settings.BatteryInfo"),
		new LabeledValue("development", R.string.settings_development, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS),
		new LabeledValue("device_info", R.string.settings_device_info, Settings.ACTION_DEVICE_INFO_SETTINGS),
		new LabeledValue("bluetooth", R.string.settings_bt, Settings.ACTION_BLUETOOTH_SETTINGS),
		new LabeledValue("roaming", R.string.settings_roaming, Settings.ACTION_DATA_ROAMING_SETTINGS),
		new LabeledValue("data", R.string.settings_data, Settings.ACTION_DATE_SETTINGS),
		new LabeledValue("display", R.string.settings_display, Settings.ACTION_DISPLAY_SETTINGS),
		new LabeledValue("input_method", R.string.settings_input_method, Settings.ACTION_INPUT_METHOD_SETTINGS),
		new LabeledValue("internal_storage", R.string.settings_internal_storage, Settings.ACTION_INTERNAL_STORAGE_SETTINGS),
		new LabeledValue("locale", R.string.settings_locale, Settings.ACTION_LOCALE_SETTINGS),
		new LabeledValue("location_source", R.string.settings_location_source, Settings.ACTION_LOCATION_SOURCE_SETTINGS),
		new LabeledValue("manage_apps", R.string.settings_manage_apps, Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS),
		new LabeledValue("memory_card", R.string.settings_memory_card, Settings.ACTION_MEMORY_CARD_SETTINGS),
		new LabeledValue("network_operator", R.string.settings_network_operator, Settings.ACTION_NETWORK_OPERATOR_SETTINGS),
		new LabeledValue("privacy", R.string.settings_privacy, Settings.ACTION_PRIVACY_SETTINGS),
		new LabeledValue("quick_launch", R.string.settings_quick_launch, Settings.ACTION_QUICK_LAUNCH_SETTINGS),
		new LabeledValue("search", R.string.settings_search, Settings.ACTION_SEARCH_SETTINGS),
		new LabeledValue("security", R.string.settings_security, Settings.ACTION_SECURITY_SETTINGS),
		new LabeledValue("sound", R.string.settings_sound, Settings.ACTION_SOUND_SETTINGS),
		new LabeledValue("sync", R.string.settings_sync, Settings.ACTION_SYNC_SETTINGS),
		new LabeledValue("user_dictionary", R.string.settings_user_dictionary, Settings.ACTION_USER_DICTIONARY_SETTINGS),
		new LabeledValue("wifi_ip", R.string.settings_wifi_ip, Settings.ACTION_WIFI_IP_SETTINGS),
		new LabeledValue("wifi", R.string.settings_wifi, Settings.ACTION_WIFI_SETTINGS),
		new LabeledValue("wireless", R.string.settings_wireless, Settings.ACTION_WIRELESS_SETTINGS)
	};

	private String name = null;
	
	/**
	 * Returns -1 when no row has this name.
	 */
	private int getLabelResId(String name) {
		int id = -1;
		for (LabeledValue lv : settings) {
			if (lv.name.equals(name)) {
				id = lv.labelId;
				break;
			}
		}
		return id;
	}

	/**
	 * Returns null when no row has this label id, which leaves the action's name null.
	 */
	private String findNameById(final int id) {
		String name = null;
		for (LabeledValue lv : settings) {
			if (lv.labelId == id) {
				name = lv.name;
				break;
			}
		}
		return name;
	}
	
	/**
	 * Returns null when no row has this name.
	 */
	private String findIntentAction(final String name) {
		String intentAction = null;
		for (LabeledValue lv : settings) {
			if (lv.name.equals(name)) {
				intentAction = lv.value;
				break;
			}
		}
		return intentAction;
	}
	
	/**
	 * labelId is a label resource id, as returned by getLabelIds.
	 */
	public SettingAction(final int labelId) {
		type = 4;
		name = findNameById(labelId);
	}

	public SettingAction(final PackedObject pbo) {
		super(pbo);
		type = 4;
		name = pbo.getString("name");    		
	}

	public static int[] getLabelIds() {
		int ids[] = new int[settings.length];
		for (int i=0; i<settings.length; i++) 
			ids[i] = settings[i].labelId;
		return ids;
	}
	
	
	public final PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName) {

		final Intent intent;
		
		// The battery_info row holds a class name rather than an intent action, so it is opened
		// through an explicit component instead of through findIntentAction.
		if (name.equals("battery_info")) {
			intent = new Intent();
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.BatteryInfo"));
		}
		else
			intent = new Intent(findIntentAction(name));
		
		// NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// NEW_TASK is needed to start an activity from outside an activity context, as a widget
		// click does. SINGLE_TOP reuses the screen if it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		
		// Different settings differ in intent action or component, so each gets its own pending
		// intent despite the shared request code 0.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	//------------------------------------------------
	@Override
	public String getLabel(Context context) {
		final int labelId = getLabelResId(name);
		// The result has two lines: the setting dialog label, then the chosen setting's label.
		return context.getString(R.string.ml_action_setting_dialog)+"\n"+context.getString(labelId);
	}

	@Override
	public PackedObject toConfig(final int copyHint) {
		final PackedObject packed = new PackedObject(getTypeName(), 1);
		super.fillElement(packed, copyHint);
		
		packed.putString("name", name);
		return packed;
	}

	public String getTypeName() {
		return "SettingAction";
	}

}
