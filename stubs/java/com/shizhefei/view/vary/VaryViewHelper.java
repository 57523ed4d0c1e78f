// Stand-in for the shizhefei ViewVaryHelper library: VaryViewHelper, shows another view in a view's place and puts it back.
package com.shizhefei.view.vary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VaryViewHelper
{
	private final View view;
	private View current;

	public VaryViewHelper(View view)
	{
		this.view = view;
		this.current = view;
	}

	public View inflate(int layoutId)
	{
		return LayoutInflater.from(view.getContext()).inflate(layoutId, null);
	}

	/** Puts layout where the shown view is (same parent, index and layout params); no parent yet, no change. */
	public void showLayout(View layout)
	{
		ViewGroup parent = (ViewGroup) current.getParent();
		if (layout == current || parent == null)
		{
			return;
		}
		int index = parent.indexOfChild(current);
		parent.removeViewAt(index);
		parent.addView(layout, index, view.getLayoutParams());
		current = layout;
	}

	public void restoreView()
	{
		showLayout(view);
	}
}
