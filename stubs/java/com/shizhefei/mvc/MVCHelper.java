// Stand-in for the shizhefei MVCHelper library: MVCHelper, runs an IDataSource on a worker thread and feeds the adapter, load views and footer on the main thread.
package com.shizhefei.mvc;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MVCHelper<DATA>
{
	private static ILoadViewFactory loadViewFactory;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final View contentView;
	private final PtrFrameLayout ptr;
	private final ILoadViewFactory factory;
	private final ILoadViewFactory.ILoadView loadView;
	/** The load-more footer: made when a ListView content gets its adapter, else null. */
	private ILoadViewFactory.ILoadMoreView loadMoreView;
	private IDataSource<DATA> dataSource;
	private IDataAdapter<DATA> adapter;
	private boolean hasMore = true;
	private boolean destroyed;
	/** The running load; a result is delivered only while its task is still this one. */
	private Object task;

	/** One factory for all helpers; each helper takes its views from it when it is built. */
	public static void setLoadViewFractory(ILoadViewFactory factory)
	{
		loadViewFactory = factory;
	}

	MVCHelper(View contentView, View switchView, PtrFrameLayout ptr)
	{
		factory = loadViewFactory != null ? loadViewFactory : new DefaultLoadViewFactory();
		this.contentView = contentView;
		this.ptr = ptr;
		loadView = factory.madeLoadView();
		loadView.init(switchView, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh();
			}
		});
		if (ptr != null)
		{
			ptr.setPtrHandler(new PtrHandler()
			{
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
				{
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, MVCHelper.this.contentView, header);
				}

				@Override
				public void onRefreshBegin(PtrFrameLayout frame)
				{
					refresh();
				}
			});
		}
	}

	public void setDataSource(IDataSource<DATA> dataSource)
	{
		this.dataSource = dataSource;
	}

	/** A ListView content gets the adapter, the load-more footer and load-more at the end of the list. */
	public void setAdapter(IDataAdapter<DATA> adapter)
	{
		this.adapter = adapter;
		if (!(contentView instanceof ListView))
		{
			return;
		}
		final ListView listView = (ListView) contentView;
		loadMoreView = factory.madeLoadMoreView();
		loadMoreView.init(new ILoadViewFactory.FootViewAdder()
		{
			@Override
			public View addFootView(int layoutId)
			{
				View view = LayoutInflater.from(listView.getContext()).inflate(layoutId, listView, false);
				listView.addFooterView(view, null, false);
				return view;
			}
		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore();
			}
		});
		listView.setAdapter((ListAdapter) adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == SCROLL_STATE_IDLE && hasMore && view.getLastVisiblePosition() + 1 == view.getCount())
				{
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	public IDataAdapter<DATA> getAdapter()
	{
		return adapter;
	}

	/** Loads the first page again; a load already running is dropped. */
	public void refresh()
	{
		if (destroyed)
		{
			return;
		}
		if (loadMoreView != null)
		{
			loadMoreView.showNormal();
		}
		if (adapter.isEmpty())
		{
			loadView.showLoading();
		}
		else
		{
			loadView.restore();
		}
		start(true);
	}

	private void loadMore()
	{
		if (destroyed || task != null)
		{
			return;
		}
		if (adapter.isEmpty())
		{
			refresh();
			return;
		}
		loadMoreView.showLoading();
		start(false);
	}

	private void start(final boolean isRefresh)
	{
		final IDataSource<DATA> source = dataSource;
		final Object token = new Object();
		task = token;
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				DATA data = null;
				Exception error = null;
				try
				{
					data = isRefresh ? source.refresh() : source.loadMore();
				}
				catch (Exception e)
				{
					error = e;
				}
				if (data == null && error == null)
				{
					// The app's load views read the cause of a failure.
					error = new Exception(new Exception("no data"));
				}
				final DATA result = data;
				final Exception failure = error;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (task == token && !destroyed)
						{
							task = null;
							deliver(isRefresh, result, failure);
						}
					}
				});
			}
		}, "MVCHelper");
		thread.setDaemon(true);
		thread.start();
	}

	private void deliver(boolean isRefresh, DATA data, Exception e)
	{
		if (data == null)
		{
			if (isRefresh && adapter.isEmpty())
			{
				loadView.showFail(e);
			}
			else
			{
				loadView.tipFail(e);
			}
			if (!isRefresh)
			{
				loadMoreView.showFail(e);
			}
		}
		else
		{
			adapter.notifyDataChanged(data, isRefresh);
			if (adapter.isEmpty())
			{
				loadView.showEmpty();
			}
			else
			{
				loadView.restore();
			}
			hasMore = dataSource.hasMore();
			if (loadMoreView != null)
			{
				if (hasMore)
				{
					loadMoreView.showNormal();
				}
				else
				{
					loadMoreView.showNomore();
				}
			}
		}
		if (isRefresh && ptr != null && ptr.isRefreshing())
		{
			ptr.refreshComplete();
		}
	}

	/** Drops the running load and every pending callback; the helper does nothing more. */
	public void destory()
	{
		destroyed = true;
		task = null;
		handler.removeCallbacksAndMessages(null);
	}
}
