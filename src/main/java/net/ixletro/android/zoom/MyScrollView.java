/*
 * Scroll container whose scrolling is switched off by calling setEnabled(false).
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that ignores touches while disabled, so they reach the views inside it.
 */
public class MyScrollView extends ScrollView
{
	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// When disabled, super is never called, so the view neither intercepts nor consumes the
		// event.
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return isEnabled() && super.onTouchEvent(ev);
	}
}
