// Stand-in for the bigkoo ConvenientBanner library: CBPageAdapter, the banner's pager adapter, one holder per page.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CBPageAdapter<T> extends PagerAdapter
{
	private final CBViewHolderCreator holderCreator;
	private final List<T> datas;

	public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas)
	{
		this.holderCreator = holderCreator;
		this.datas = datas;
	}

	@Override
	public int getCount()
	{
		// Only the list size; the library's looping adapter reports a multiple of it so paging
		// seems endless.
		return datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object instantiateItem(ViewGroup container, int position)
	{
		Holder<T> holder = (Holder<T>) holderCreator.createHolder();
		View view = holder.createView(container.getContext());
		holder.UpdateUI(container.getContext(), position, datas.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	public interface Holder<T>
	{
		View createView(Context context);

		void UpdateUI(Context context, int position, T data);
	}
}
