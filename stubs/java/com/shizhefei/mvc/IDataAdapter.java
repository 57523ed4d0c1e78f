// Stand-in for the shizhefei MVCHelper library: IDataAdapter, the adapter a list helper hands each page to.
package com.shizhefei.mvc;

public interface IDataAdapter<DATA>
{
	void notifyDataChanged(DATA data, boolean isRefresh);

	DATA getData();

	boolean isEmpty();
}
