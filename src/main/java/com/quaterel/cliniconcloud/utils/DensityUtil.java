/*
 * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 3dp gives 4.5 + 0.5, which
 * is cast to 5.
 */
package com.quaterel.cliniconcloud.utils;

import android.content.Context;

public class DensityUtil
{
	/** dp 转 px */
	public static int dip2px(Context context, float dpValue)
	{
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
