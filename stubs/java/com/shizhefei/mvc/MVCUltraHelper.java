// Stand-in for the shizhefei MVCHelper library: MVCUltraHelper, a list helper on an ultra-ptr pull-to-refresh layout.
package com.shizhefei.mvc;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class MVCUltraHelper<DATA> extends MVCHelper<DATA>
{
	/** The layout's content is the list. */
	public MVCUltraHelper(PtrClassicFrameLayout ptrClassicFrameLayout)
	{
		super(ptrClassicFrameLayout.getContentView(), ptrClassicFrameLayout, ptrClassicFrameLayout);
	}
}
