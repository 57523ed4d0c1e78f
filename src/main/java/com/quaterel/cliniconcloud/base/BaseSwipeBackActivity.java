package com.quaterel.cliniconcloud.base;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 可右滑返回的 Activity 基类：从屏幕左边缘向右滑过三分之一屏宽即关闭
 */
public abstract class BaseSwipeBackActivity extends BaseActivity
{
	private final float[] swipeStart = { -1, 0 };

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (isSwipeBack(this, ev, swipeStart))
		{
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			finish();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True on the ACTION_UP that ends a rightward swipe which started within 24dp of the left
	 * edge and went more than a third of the window width, mostly horizontally. start keeps
	 * the x (-1 when away from the edge) and y of the last ACTION_DOWN.
	 */
	static boolean isSwipeBack(Activity activity, MotionEvent ev, float[] start)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			float edge = 24 * activity.getResources().getDisplayMetrics().density;
			start[0] = ev.getX() <= edge ? ev.getX() : -1;
			start[1] = ev.getY();
		}
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP && start[0] >= 0)
		{
			float dx = ev.getX() - start[0];
			float dy = Math.abs(ev.getY() - start[1]);
			start[0] = -1;
			return dx > activity.getWindow().getDecorView().getWidth() / 3f && dx > 2 * dy;
		}
		return false;
	}
}
