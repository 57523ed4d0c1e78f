// Stand-in for the drawing surface of the Baidu and Google maps: places each child view (the markers and the one info window; tag double[]{lat, lng, yOffset}) at its point, Web Mercator.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class MapSurface extends FrameLayout
{
	double lat;
	double lng;
	float zoom = 12;
	private View infoWindow;

	public MapSurface(Context context)
	{
		super(context);
		setBackgroundColor(0xFFE9E5DC);
	}

	/** A tap on the map itself (not on a child view), at this point. */
	protected abstract void onTap(double lat, double lng);

	public void add(View v, double lat, double lng, int yOffset)
	{
		v.setTag(new double[] { lat, lng, yOffset });
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows v as the info window at its point, in place of any shown one. */
	public void showInfoWindow(View v, double lat, double lng, int yOffset)
	{
		if (infoWindow != null)
		{
			removeView(infoWindow);
		}
		infoWindow = v;
		add(v, lat, lng, yOffset);
	}

	/** The view of the info window on show, or null. */
	public View getInfoWindow()
	{
		return infoWindow;
	}

	/** Removes every marker and the info window. */
	public void clear()
	{
		infoWindow = null;
		removeAllViews();
	}

	public void moveTo(Double lat, Double lng, Float zoom)
	{
		if (lat != null)
		{
			this.lat = lat;
			this.lng = lng;
		}
		if (zoom != null)
		{
			this.zoom = zoom;
		}
		requestLayout();
	}

	private double scale()
	{
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	private static double x(double lng)
	{
		return (lng + 180) / 360;
	}

	private static double y(double lat)
	{
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		double s = scale();
		for (int i = 0; i < getChildCount(); i++)
		{
			View v = getChildAt(i);
			double[] p = (double[]) v.getTag();
			int px = (int) ((x(p[1]) - x(lng)) * s) + getWidth() / 2 - v.getMeasuredWidth() / 2;
			int py = (int) ((y(p[0]) - y(lat)) * s) + getHeight() / 2 + (int) p[2] - v.getMeasuredHeight();
			v.layout(px, py, px + v.getMeasuredWidth(), py + v.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if (e.getAction() == MotionEvent.ACTION_UP)
		{
			double s = scale();
			double wx = x(lng) + (e.getX() - getWidth() / 2) / s;
			double wy = y(lat) + (e.getY() - getHeight() / 2) / s;
			onTap(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
		}
		return true;
	}
}
