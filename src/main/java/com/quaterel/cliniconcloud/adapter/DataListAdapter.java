package com.quaterel.cliniconcloud.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The row list of a paging list's adapter: a refresh replaces the rows, a further page is
 * appended. Subclasses bind a row in getView.
 */
public abstract class DataListAdapter<T> extends BaseAdapter implements IDataAdapter<List<T>> {
	protected final List<T> list = new ArrayList<>();

	protected final Activity mActivity;

	protected DataListAdapter(Activity context) {
		mActivity = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataChanged(List<T> data, boolean isRefresh) {
		if (isRefresh) {
			list.clear();
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<T> getData() {
		return list;
	}
}
