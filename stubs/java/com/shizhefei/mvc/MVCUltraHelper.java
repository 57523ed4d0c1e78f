// Stand-in for the shizhefei MVCHelper library: MVCUltraHelper, a list helper on an ultra-ptr pull-to-refresh layout.
package com.shizhefei.mvc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class MVCUltraHelper<DATA> extends MVCHelper<DATA>
{
	public MVCUltraHelper(PtrClassicFrameLayout ptrClassicFrameLayout)
	{
		super(findListView(ptrClassicFrameLayout.getContentView()), ptrClassicFrameLayout, ptrClassicFrameLayout);
	}

	/** The content itself when it is a ListView, else the first ListView inside it. */
	private static View findListView(View view)
	{
		if (view instanceof ViewGroup && !(view instanceof ListView))
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View found = findListView(group.getChildAt(i));
				if (found instanceof ListView)
				{
					return found;
				}
			}
		}
		return view;
	}
}
