/*
 * Base class for screens with two tabs. A subclass's initView calls initTabs, which sets the
 * layout and adds both fragments to one container with the second hidden. Radio group changes then
 * swap which fragment is visible through the fragments array. initListener and initData are empty
 * here, so subclasses only supply initView.
 */
package com.quaterel.cliniconcloud.activity.home;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseSwipeBackFragmentActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;

/**
 * A screen of two tabs, each a fragment; switching hides one and shows the other, so each keeps
 * its loaded list (as CouponActivity does).
 */
public abstract class TabsActivity extends BaseSwipeBackFragmentActivity implements RadioGroup.OnCheckedChangeListener
{
	private Fragment[] fragments;

	protected void initTabs(int title, int firstTab, int secondTab, Fragment first, Fragment second)
	{
		setContentView(R.layout.activity_tabs);
		ViewUtil.setHead(this, getString(title));
		ViewUtil.setBackBtn(this);
		((RadioButton) findViewById(R.id.tab_first)).setText(firstTab);
		((RadioButton) findViewById(R.id.tab_second)).setText(secondTab);
		((RadioGroup) findViewById(R.id.tab_group)).setOnCheckedChangeListener(this);
		// Index 0 pairs with tab_first and index 1 with tab_second, which onCheckedChanged relies
		// on.
		fragments = new Fragment[] {first, second};
		getSupportFragmentManager().beginTransaction().add(R.id.tab_container, first)
				.add(R.id.tab_container, second).hide(second).commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Any id other than tab_first counts as the second tab. For tab_second, shown is 1, so
		// fragments[0] is hidden and fragments[1] is shown.
		int shown = checkedId == R.id.tab_first ? 0 : 1;
		getSupportFragmentManager().beginTransaction().hide(fragments[1 - shown]).show(fragments[shown]).commit();
	}

	@Override
	protected void initListener()
	{
	}

	@Override
	protected void initData()
	{
	}
}
