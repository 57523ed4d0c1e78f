/*
 * Lets the ScrollView scroll past its ends at any content size and adds a one-call smooth scroll
 * back to the top.
 */
package com.quaterel.cliniconcloud.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可越界回弹的 ScrollView
 */
public class OverScrollView extends ScrollView
{
	public OverScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// ALWAYS shows the over-scroll effect even when the content is too short to scroll.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void smoothScrollToTop()
	{
		smoothScrollTo(0, 0);
	}
}
