// Stand-in for the Baidu map SDK's BitmapDescriptor: a drawable resource or a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor
{
	final int resId;
	final View view;

	BitmapDescriptor(int resId, View view)
	{
		this.resId = resId;
		this.view = view;
	}

	/** Nothing is held that needs freeing. */
	public void recycle()
	{
	}
}
