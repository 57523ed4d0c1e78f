// Stand-in for the shizhefei MVCHelper library: MVCNormalHelper, a helper that loads one view's data with load states.
package com.shizhefei.mvc;

import android.view.View;

public class MVCNormalHelper<DATA> extends MVCHelper<DATA>
{
	public MVCNormalHelper(View contentView)
	{
		super(contentView, contentView, null);
	}
}
