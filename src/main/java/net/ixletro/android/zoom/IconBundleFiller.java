/*
 * Fills a Bundle that maps display labels to drawable resource ids for a fixed set of 55 built-in
 * icons. Each label key is distinct and each id appears under only one key, so a reverse search
 * from id to label, like the one in IconClickListener, finds at most one match. Keys already in
 * the bundle with the same names are overwritten by putInt.
 */
package net.ixletro.android.zoom;

import android.content.res.Resources;
import android.os.Bundle;

public class IconBundleFiller {
	/**
	 * Only the bundle is written to; the Resources argument is not read.
	 */
	public static void putIcons(final Resources res, Bundle b){
		// Labels don't always follow the file names: several plain labels such as Minus, Plus and
		// Help map to the _small drawables.
		b.putInt("Small Arrow Left", R.drawable.icon_left_small);
		b.putInt("M Glass", R.drawable.icon_mglass);
		// This label maps to the generic icon drawable rather than to an icon_zoom-style resource.
		b.putInt("Zoom", R.drawable.icon);
		b.putInt("Properties", R.drawable.icon_properties);
		b.putInt("Add", R.drawable.icon_add);
		b.putInt("Minus", R.drawable.icon_minus_small);
		b.putInt("Plus", R.drawable.icon_plus_small);
		b.putInt("Arrow Right", R.drawable.icon_right);
		b.putInt("Cancel", R.drawable.icon_cancel);
		b.putInt("Small Arrow Right", R.drawable.icon_right_small);
		b.putInt("Crop", R.drawable.icon_crop);
		b.putInt("Sound", R.drawable.icon_sound);
		b.putInt("Done", R.drawable.icon_done);
		b.putInt("Arrow Up", R.drawable.icon_up);
		b.putInt("Arrow Down", R.drawable.icon_down);
		b.putInt("File", R.drawable.icon_file);
		b.putInt("Folder", R.drawable.icon_folder);
		b.putInt("Arrow Left", R.drawable.icon_left);
		b.putInt("Small Arrow Up", R.drawable.icon_up_small);
		b.putInt("Small Arrow Down", R.drawable.icon_down_small);
		b.putInt("Help", R.drawable.icon_help_small);
		// The Brush and Effects labels map to the doodle-prefixed drawables.
		b.putInt("Brush", R.drawable.icon_doodle_brush_small);
		b.putInt("Effects", R.drawable.icon_doodle_effect_small);
		b.putInt("Undo", R.drawable.icon_undo);
		b.putInt("Variable", R.drawable.icon_variable_small);
		b.putInt("Launch", R.drawable.icon_launch_small);
		b.putInt("Tasker", R.drawable.icon_tasker_small);
		b.putInt("Broadcast", R.drawable.icon_broadcast_small);
		b.putInt("Edit", R.drawable.icon_edit_small);
		b.putInt("Shortcut", R.drawable.icon_shortcut_small);
		b.putInt("BT", R.drawable.icon_bt);
		b.putInt("WIFI", R.drawable.icon_wifi_small);
		b.putInt("Export", R.drawable.icon_export_small);
		b.putInt("Export Clip", R.drawable.icon_export_clipboard_small);
		b.putInt("Export SD", R.drawable.icon_export_sd_small);
		b.putInt("Delete", R.drawable.icon_delete_small);
		b.putInt("Align", R.drawable.icon_alignment_small);
		b.putInt("ClipCopy", R.drawable.icon_clipboard_copy_small);
		b.putInt("ClipPaste", R.drawable.icon_clipboard_paste_small);
		b.putInt("Clock", R.drawable.icon_clock_small);
		b.putInt("Expand", R.drawable.icon_expand_small);
		b.putInt("Image", R.drawable.icon_image_small);
		// The green arrow set has six directions, including top and bottom, each under a short
		// label such as GreenDn or GreenBot.
		b.putInt("GreenLeft", R.drawable.icon_left_green_small);
		b.putInt("GreenRight", R.drawable.icon_right_green_small);
		b.putInt("GreenUp", R.drawable.icon_up_green_small);
		b.putInt("GreenDn", R.drawable.icon_down_green_small);
		b.putInt("GreenTop", R.drawable.icon_top_green_small);
		b.putInt("GreenBot", R.drawable.icon_bottom_green_small);
		b.putInt("Levels", R.drawable.icon_levels_small);
		b.putInt("Palette", R.drawable.icon_palette_small);
		b.putInt("Shape", R.drawable.icon_shape_small);
		b.putInt("Size", R.drawable.icon_size_small);
		b.putInt("Switcher", R.drawable.icon_switcher_small);
		b.putInt("Tick", R.drawable.icon_tick_small);
		b.putInt("Copy", R.drawable.icon_copy_small);
	}
}
