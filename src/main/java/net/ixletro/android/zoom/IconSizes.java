package net.ixletro.android.zoom;

public class IconSizes {
	
	/**
	 * Public and non-final, so any code can change these for every later reader.
	 */
	public static int thumbWidth = 72, thumbHeight=72;
	public static int cellWidth = 72, cellHeight=72;
	
}
