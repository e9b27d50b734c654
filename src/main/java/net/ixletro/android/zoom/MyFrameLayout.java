/*
 * Layout with a single SizeChangeListener slot. Setting a listener replaces the previous one, and
 * null turns reporting off.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports its new width and height to a SizeChangeListener when its size changes.
 */
public class MyFrameLayout extends FrameLayout
{
	private SizeChangeListener layoutCallback = null;

	public MyFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnLayoutCallback(SizeChangeListener listener)
	{
		layoutCallback = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The framework handler runs first. The listener then gets only the new size, and the old
		// one is dropped.
		super.onSizeChanged(w, h, oldw, oldh);
		if (layoutCallback != null)
			layoutCallback.onSizeChanged(w, h);
	}
}
