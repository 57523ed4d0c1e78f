// Stand-in for the Baidu map SDK's MapView: a plain view holding the map surface (child 0) and a logo (child 1).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout
{
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		map = new BaiduMap(context);
		addView(map.surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView logo = new TextView(context);
		logo.setText("map");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
	}

	public BaiduMap getMap()
	{
		return map;
	}

	/** The plain map draws no scale bar. */
	public void showScaleControl(boolean show)
	{
	}

	/** The plain map draws no zoom buttons. */
	public void showZoomControls(boolean show)
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onDestroy()
	{
		map.clear();
	}
}
