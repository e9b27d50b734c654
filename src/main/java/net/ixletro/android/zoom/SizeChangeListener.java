/*
 * Callback for a component that reports its new size to a listener.
 */
package net.ixletro.android.zoom;

/**
 * Called with the new width, then the new height.
 */
interface SizeChangeListener
{
    void onSizeChanged(final int width, final int height);    
}
