/*
 * Contract for an image's URI, refresh eligibility and refresh interval.
 */
package net.ixletro.android.zoom;

import android.net.Uri;

public interface ImageSource {
	public boolean isUpdatable();
	public Uri getUri();
	public int getUpdateFreq();
}
