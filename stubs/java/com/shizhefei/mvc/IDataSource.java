// Stand-in for the shizhefei MVCHelper library: IDataSource, the source a list helper loads its pages from.
package com.shizhefei.mvc;

public interface IDataSource<DATA>
{
	DATA refresh() throws Exception;

	DATA loadMore() throws Exception;

	boolean hasMore();
}
