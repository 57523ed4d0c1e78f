// Stand-in for the bigkoo ConvenientBanner library: ConvenientBanner, a ViewPager banner that turns its pages by itself.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class ConvenientBanner<T> extends FrameLayout
{
	private final ViewPager viewPager;
	private long autoTurningTime;
	private final Runnable turn = new Runnable()
	{
		@Override
		public void run()
		{
			int count = viewPager.getAdapter().getCount();
			if (count > 1)
			{
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
			postDelayed(this, autoTurningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas)
	{
		viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, datas));
		return this;
	}

	/** After setPages: shows the next page (after the last, the first) every autoTurningTime ms until stopTurning. */
	public ConvenientBanner<T> startTurning(long autoTurningTime)
	{
		stopTurning();
		this.autoTurningTime = autoTurningTime;
		postDelayed(turn, autoTurningTime);
		return this;
	}

	public void stopTurning()
	{
		removeCallbacks(turn);
	}
}
