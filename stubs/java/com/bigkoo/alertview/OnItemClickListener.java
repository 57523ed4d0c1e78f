// Stand-in for the bigkoo AlertView library: OnItemClickListener, told which button of an AlertView was tapped.
package com.bigkoo.alertview;

public interface OnItemClickListener
{
	/** position: 0.. for the other buttons, -1 for cancel. */
	void onItemClick(Object o, int position);
}
