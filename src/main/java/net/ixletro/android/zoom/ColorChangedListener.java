/*
 * Callback interface that receives a changed color as an int value.
 */
package net.ixletro.android.zoom;

public interface ColorChangedListener
{
	public void onColorChanged(int color);
}
