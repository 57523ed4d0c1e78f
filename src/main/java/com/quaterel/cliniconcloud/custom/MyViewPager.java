/*
 * Lets a ViewPager with wrap_content height take the height of its tallest current page. Without
 * this it would fill the space it is offered.
 */
package com.quaterel.cliniconcloud.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度取最高子页面的 ViewPager（布局中高度为 wrap_content 时）
 */
public class MyViewPager extends ViewPager
{
	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The first pass lays out the current pages as children; with an EXACTLY height, this
		// single pass is the result.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
		{
			// the first pass has added the current pages; size to the tallest of them
			int height = 0;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				// UNSPECIFIED lets each page report its natural height. For example, pages of 300
				// and 420 px give 420.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// The second pass fixes the height. For example, 420 plus 8 px top and 8 px bottom
			// padding gives exactly 436 px.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}
}
