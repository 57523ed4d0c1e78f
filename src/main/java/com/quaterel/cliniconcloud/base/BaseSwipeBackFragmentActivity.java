package com.quaterel.cliniconcloud.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;

/**
 * 可右滑返回的 FragmentActivity 基类，手势同 BaseSwipeBackActivity
 */
public abstract class BaseSwipeBackFragmentActivity extends FragmentActivity
{
	protected Context ctx;
	private final float[] swipeStart = { -1, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ctx = this;
		initView();
		initListener();
		initData();
	}

	protected abstract void initView();

	protected abstract void initListener();

	protected abstract void initData();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (BaseSwipeBackActivity.isSwipeBack(this, ev, swipeStart))
		{
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			finish();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
