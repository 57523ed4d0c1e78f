// Stand-in for the shizhefei MVCHelper library: ILoadViewFactory, the page states and load-more footer of a list helper.
package com.shizhefei.mvc;

import android.view.View;

public interface ILoadViewFactory
{
	ILoadMoreView madeLoadMoreView();

	ILoadView madeLoadView();

	interface ILoadView
	{
		void init(View switchView, View.OnClickListener onClickRefreshListener);

		void showLoading();

		void showFail(Exception e);

		void showEmpty();

		void tipFail(Exception e);

		void restore();
	}

	interface ILoadMoreView
	{
		void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener);

		void showNormal();

		void showNomore();

		void showLoading();

		void showFail(Exception e);
	}

	interface FootViewAdder
	{
		View addFootView(int layoutId);
	}
}
