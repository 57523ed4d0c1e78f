/*
 * Gives each activity a fixed start-up order. onCreate removes the title bar, stores the activity
 * as ctx and then runs the three abstract init steps.
 */
package com.quaterel.cliniconcloud.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Activity 基类：onCreate 中依次调用 initView、initListener、initData
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener
{
	protected Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before any content view is set. Subclasses set theirs in initView, which comes
		// after this line.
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

	/**
	 * An empty default, so subclasses that register this activity as a click listener override it
	 * and the rest need not.
	 */
	@Override
	public void onClick(View v)
	{
	}
}
