// Part of the stand-in for the shizhefei MVCHelper library: the plain load views a helper uses when no factory was set.
package com.shizhefei.mvc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.view.vary.VaryViewHelper;

class DefaultLoadViewFactory implements ILoadViewFactory
{
	/** None: the app sets its own factory before every list helper, so the default serves only helpers without a footer. */
	@Override
	public ILoadMoreView madeLoadMoreView()
	{
		return null;
	}

	@Override
	public ILoadView madeLoadView()
	{
		return new LoadView();
	}

	private static class LoadView implements ILoadView
	{
		private Context context;
		private VaryViewHelper helper;
		private View.OnClickListener onClickRefreshListener;

		@Override
		public void init(View switchView, View.OnClickListener onClickRefreshListener)
		{
			this.context = switchView.getContext();
			this.helper = new VaryViewHelper(switchView);
			this.onClickRefreshListener = onClickRefreshListener;
		}

		private void show(String text, View.OnClickListener listener)
		{
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setText(text);
			view.setOnClickListener(listener);
			helper.showLayout(view);
		}

		@Override
		public void showLoading()
		{
			show("加载中…", null);
		}

		@Override
		public void showFail(Exception e)
		{
			show("加载失败，点击重试", onClickRefreshListener);
		}

		@Override
		public void showEmpty()
		{
			show("暂无数据", null);
		}

		@Override
		public void tipFail(Exception e)
		{
			Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void restore()
		{
			helper.restoreView();
		}
	}
}
