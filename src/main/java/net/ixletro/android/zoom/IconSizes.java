/*
 * Holds process-wide, mutable icon dimensions for each orientation; all four start at 72.
 */
package net.ixletro.android.zoom;

public class IconSizes {
	
	public static int portraitWidth = 72, portraitHeight=72;
	public static int landscapeWidth = 72, landscapeHeight=72;
	
}
