/*
 * Passes the news title, both tab labels and a new fragment for each tab to TabsActivity.initTabs;
 * the offers tab is shown first.
 */
package com.quaterel.cliniconcloud.activity.home;

import com.quaterel.cliniconcloud.R;

/**
 * News: offers (NewDiscountFragment) and news items (NewCompetitionFragment).
 */
public class NewDynamicActivity extends TabsActivity
{
	@Override
	protected void initView()
	{
		initTabs(R.string.new_dynamic, R.string.discount_news, R.string.news_info, new NewDiscountFragment(), new NewCompetitionFragment());
	}
}
