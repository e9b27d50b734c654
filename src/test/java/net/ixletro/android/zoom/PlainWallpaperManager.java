/*
 * Replaces the WallpaperManager shadow: code asking about the wallpaper sees no live wallpaper,
 * because getWallpaperInfo returns null, and a static wallpaper that is one opaque colour
 * drawable.
 */
package net.ixletro.android.zoom;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's WallpaperManager shadow cannot load on SDK 35 (it names an SDK 36 class);
 * this one takes its place: the device has a plain static wallpaper and no live one.
 */
@Implements(WallpaperManager.class)
public class PlainWallpaperManager {
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected Drawable getFastDrawable() {
        return new ColorDrawable(0xFF305080);
    }
}
