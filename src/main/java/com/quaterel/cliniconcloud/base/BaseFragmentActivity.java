/*
 * Does for fragment activities what BaseActivity does for plain ones. onCreate drops the title
 * bar, stores ctx and then runs initView, initListener and initData in that order.
 */
package com.quaterel.cliniconcloud.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * FragmentActivity 基类：onCreate 中依次调用 initView、initListener、initData
 */
public abstract class BaseFragmentActivity extends FragmentActivity
{
	protected Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Has to precede setContentView, which subclasses call inside initView below.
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
}
