/*
 * Closes the activity on a right swipe from the left edge, sharing
 * BaseSwipeBackActivity.isSwipeBack for the gesture test and keeping its own touch state.
 */
package com.quaterel.cliniconcloud.base;

import android.view.MotionEvent;

/**
 * 可右滑返回的 FragmentActivity 基类，手势同 BaseSwipeBackActivity
 */
public abstract class BaseSwipeBackFragmentActivity extends BaseFragmentActivity
{
	/**
	 * The x and y of the last ACTION_DOWN. x is -1 when the press was away from the edge; this is
	 * the start value and it is reset after each ACTION_UP.
	 */
	private final float[] swipeStart = { -1, 0 };

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (BaseSwipeBackActivity.isSwipeBack(this, ev, swipeStart))
		{
			// The closing event is handed to the views as ACTION_CANCEL, so none of them treats it
			// as a finished tap before the activity finishes.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			finish();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
