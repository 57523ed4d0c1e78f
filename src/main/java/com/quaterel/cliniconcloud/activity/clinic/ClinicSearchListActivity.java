/*
 * Lists nearby clinics with pull-to-refresh, using an MVC helper built over this activity's data
 * source and adapter. The data source receives this activity, whose public filter fields are
 * changed before each reload. Two header tabs open a drop-down panel of distance or sort options.
 * Picking an option updates the tab label and the filter fields, closes the panel and reloads the
 * list. The map button stores the current list in the application object and opens a map screen,
 * and tapping a row opens that clinic's detail screen.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCUltraHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.adapter.ClinicSearchListAdapter;
import com.quaterel.cliniconcloud.adapter.SearchLoadViewFactory;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.models.ClinicSearchListDataSource;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.List;
import java.util.Map;

/**
 * 诊所列表Activity
 * 
 */
@SuppressWarnings("deprecation")
public class ClinicSearchListActivity extends BaseSwipeBackActivity {

	private MVCHelper<List<Map<String, Object>>> listViewHelper;

	/**
	 * True while the option panel is shown; a tab click closes the panel when this is set and
	 * opens it otherwise.
	 */
	boolean isOpenSearch = false;

	ViewGroup centerView;
	ViewGroup topView;

	/**
	 * Starts with distance "20" and type "1" descending, the same values as the third sort option;
	 * option clicks overwrite them.
	 */
	public String distenceScale = "20";
	public String searchType = "1";

	public String searchOrder = "desc";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_search_list);
		ViewUtil.setHead(ClinicSearchListActivity.this, getString(R.string.nearby_clinic));
		ViewUtil.setBackBtn(ClinicSearchListActivity.this);
		ViewUtil.setRightBtn(ClinicSearchListActivity.this, R.drawable.ic_tomap_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is stored before the map screen starts because both map activities read
				// it during their setup.
				MyApplication.getApplication().setClinicSearchList(listViewHelper.getAdapter().getData());

				Intent intent;
				 // International mode opens the Google map screen; otherwise the Baidu one opens.
				 if (MyApplication.getApplication().isInternational()) {
					 intent = new Intent(ClinicSearchListActivity.this, ClinicNearByGoogleMapActivity.class);
				 } else {
					 intent = new Intent(ClinicSearchListActivity.this, ClinicNearbyMapActivity.class);
				 }

				startActivity(intent);
			}
		});

		// Registers the load-view factory on MVCUltraHelper before the helper is created.
		MVCUltraHelper.setLoadViewFractory(new SearchLoadViewFactory());
		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.clinic_search_pull_refresh_list);
		listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout);
		listViewHelper.setDataSource(new ClinicSearchListDataSource(this));
		listViewHelper.setAdapter(new ClinicSearchListAdapter(this));
		// Performs the first load with the default filters.
		listViewHelper.refresh();

		ListView listView = (ListView) mPtrFrameLayout.findViewById(R.id.clinic_search_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				try {
					// The row position indexes the adapter's data directly; any failure, such as a
					// non-numeric id, is caught and only printed.
					Map<String, Object> map = listViewHelper.getAdapter().getData().get(position);
					Object idObj = map.get("id");

					if (idObj != null) {
						int id = Integer.parseInt(idObj.toString());
						Intent intent = new Intent(ClinicSearchListActivity.this, ClinicInfoActivity.class);
						intent.putExtra("id", id);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void initListener() {

		// Top children 0 and 1 are the two tabs; the index passed to mClick selects which option
		// group the panel shows.
		topView = (ViewGroup) findViewById(R.id.pop_clinic_search_layout_top);
		topView.getChildAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mClick((ViewGroup) v, 0);
			}
		});
		topView.getChildAt(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mClick((ViewGroup) v, 1);
			}
		});
		centerView = (ViewGroup) findViewById(R.id.pop_clinic_search_layout_center);
		// Centre child 0 holds the distance options, child 1 the sort options, and child 2 closes
		// the panel when tapped.
		setClick((ViewGroup) centerView.getChildAt(0), 0);
		setClick((ViewGroup) centerView.getChildAt(1), 1);
		centerView.getChildAt(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeSearchLayout();
			}
		});

	}

	/**
	 * Wires every child of an option group; each listener captures the group type and the child's
	 * position, which mClick maps to filter values.
	 */
	public void setClick(ViewGroup viewGroup, final int type) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			viewGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mClick((TextView) v, type, index);
				}
			});
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * Tapping either tab while the panel is open closes it rather than switching groups.
	 */
	public void mClick(ViewGroup v, int type) {
		if (isOpenSearch) {
			closeSearchLayout();
		} else {
			centerView.setVisibility(View.VISIBLE);

			if (type == 0) {
				centerView.getChildAt(0).setVisibility(View.VISIBLE);
				centerView.getChildAt(1).setVisibility(View.GONE);
			} else if (type == 1) {
				centerView.getChildAt(0).setVisibility(View.GONE);
				centerView.getChildAt(1).setVisibility(View.VISIBLE);
			}
			openSearchLayout(v);
		}
	}

	public void mClick(TextView v, int type, int index) {
		TextView tv;
		// The label is the first child of the tab's first child; that group's second child is the
		// arrow image changed when the panel opens and closes.
		tv = (TextView) (((ViewGroup) ((ViewGroup) topView.getChildAt(type)).getChildAt(0))).getChildAt(0);
		tv.setText(v.getText().toString());

		if (type == 0) {
			// Distance options map by position: 0 to "20", 1 to "40", 2 to "0". Sort options map 0
			// to "5", 1 to "4" and 2 to "1", all descending.
			if (index == 0) {
				distenceScale = "20";
			} else if (index == 1) {
				distenceScale = "40";
			} else if (index == 2) {
				distenceScale = "0";
			}
		} else if (type == 1) {
			if (index == 0) {
				searchType = "5";
				searchOrder = "desc";
			} else if (index == 1) {
				searchType = "4";
				searchOrder = "desc";
			} else if (index == 2) {
				searchType = "1";
				searchOrder = "desc";
			}
		}

		// Every option pick closes the panel and then reloads the list with the new filter values.
		closeSearchLayout();

		listViewHelper.refresh();
	}

	public void openSearchLayout(final ViewGroup v) {
		// The flag is set at once rather than when the animation ends, so a second tab tap during
		// the animation already closes the panel.
		isOpenSearch = true;
		Animation ta = AnimationUtils.loadAnimation(this, R.anim.anim_scale_in);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the scale-in ends, the tapped tab's arrow switches to the pull image.
				centerView.clearAnimation();
				((ImageView) (((ViewGroup) v.getChildAt(0)).getChildAt(1)))
						.setImageResource(R.drawable.pop_clinic_search_pull);
			}
		});
		centerView.startAnimation(ta);

	}

	public void closeSearchLayout() {
		Animation ta = AnimationUtils.loadAnimation(this, R.anim.anim_scale_out);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is hidden only when the scale-out ends, while isOpenSearch is cleared
				// at once; both tab arrows are reset because either tab may have opened the panel.
				centerView.setVisibility(View.GONE);
				centerView.clearAnimation();
				((ImageView) ((ViewGroup) ((ViewGroup) topView.getChildAt(0)).getChildAt(0)).getChildAt(1))
						.setImageResource(R.drawable.pop_clinic_search_down);
				((ImageView) ((ViewGroup) ((ViewGroup) topView.getChildAt(1)).getChildAt(0)).getChildAt(1))
						.setImageResource(R.drawable.pop_clinic_search_down);
			}
		});
		centerView.startAnimation(ta);
		isOpenSearch = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Skipped when listViewHelper was never created.
		if (listViewHelper != null)
			listViewHelper.destory();
	}
}
