/*
 * Shows the points-mall menu, and a tap on any direct child of its menu layout opens the exchange
 * screen, passing that child's position as the "type" extra.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;

public class IntegralMallActivity extends BaseSwipeBackActivity {
	
	TextView nameView;
	EditText valueText;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_integral_mall);
		ViewUtil.setHead(this, getString(R.string.integral_mall));
		ViewUtil.setBackBtn(this);
	}
	
	@Override
	protected void initListener() {
		ViewGroup vg = (ViewGroup) findViewById(R.id.integral_mall_layout);
		int count = vg.getChildCount();
		// Each direct child's position is the tier index, so the child order must match the 0/1/2
		// mapping in IntegralExchangeActivity.initData; a fourth child would open the exchange
		// with an empty type.
		for (int i = 0; i < count; i++) {
			View view = vg.getChildAt(i);
			// The index is copied into a final local so each listener captures the value from its
			// own iteration.
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickMenu(v, index);
				}
			});
		}
	}

	
	@Override
	protected void initData() {
		
	}
	
	public void onClickMenu(View v, int index){
		Intent intent = new Intent(this, IntegralExchangeActivity.class);
		intent.putExtra("type", index);
		startActivity(intent);
	}

}
