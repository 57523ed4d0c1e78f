// Stand-in for the bigkoo ConvenientBanner library: CBViewHolderCreator, makes one page holder per banner page.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder>
{
	Holder createHolder();
}
