/*
 * Callback interface that receives a picked color as an int value.
 */
package net.ixletro.android.zoom;

public interface ColorPickedListener
{
	public void onColorPicked(int color);
}
