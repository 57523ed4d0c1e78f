/*
 * Lists nearby doctors in a pull-to-refresh list whose rows come from DoctorSearchListDataSource,
 * which is built with this activity. A two-tab filter panel lets the user narrow the rows by
 * distance range or change the sort. The public fields distenceScale, searchType and searchOrder
 * hold the current filter. Picking an option updates them, closes the panel and refreshes the
 * list. Tapping a row opens the doctor detail screen. The right header button stores the loaded
 * rows in MyApplication and opens a map of them: the Google map screen when isInternational is
 * true, otherwise the Baidu one.
 */
package com.quaterel.cliniconcloud.activity.doctor;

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
import com.quaterel.cliniconcloud.adapter.DoctorSearchListAdapter;
import com.quaterel.cliniconcloud.adapter.SearchLoadViewFactory;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.models.DoctorSearchListDataSource;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorSearchListActivity extends BaseSwipeBackActivity
{
	private static final String TAG = DoctorSearchListActivity.class.getName();
	private MVCHelper<List<Map<String, Object>>> listViewHelper;
	/**
	 * The three distance options set this to "20", "40" and "0" in turn, so the default matches
	 * the first option.
	 */
	public String distenceScale = "20"; // 当前距离范围
	/**
	 * The three sort options set this to "5", "4" and "1" in turn, so the default matches the
	 * third option. searchOrder is always set to "desc".
	 */
	public String searchType = "1"; // 当前排序类型
	public String searchOrder = "desc"; // 当前排序方式
	/**
	 * Holds the two tabs. Inside each tab's first child group, the label TextView is at index 0
	 * and the arrow ImageView at index 1.
	 */
	private ViewGroup topView;
	/**
	 * Child 0 holds the distance options, child 1 the sort options, and child 2 is the transparent
	 * backdrop that closes the panel.
	 */
	private ViewGroup centerView;
	/**
	 * Set to true when opening starts and to false when closing starts, before the closing
	 * animation has hidden the panel.
	 */
	private boolean isOpenSearch = false; // 是否已打开
	private Map<String, String> dataMap = null;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_clinic_search_list);		
		ViewUtil.setHead(this, getString(R.string.nearby_doctor));
		ViewUtil.setBackBtn(this);
		ViewUtil.setRightBtn(this, R.drawable.ic_tomap_btn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The map screen reads these rows back with getClinicSearchList and uses each
				// row's position as a marker's index, so it sees the rows in their current order.
				MyApplication
						.getApplication()
						.setClinicSearchList(
								listViewHelper.getAdapter()
										.getData()); // 存放全局搜索列表
				Intent intent;
				if (MyApplication.getApplication().isInternational())
				{
					intent = new Intent(DoctorSearchListActivity.this,
							DoctorNearByGoogleMapActivity.class);
				}
				else
				{
					intent = new Intent(DoctorSearchListActivity.this,
							DoctorNearbyMapActivity.class);
				}
				startActivity(intent);
			}
		});

		/** 设置上拉下拉View及样式 */
		MVCUltraHelper.setLoadViewFractory(new SearchLoadViewFactory());
		// The load view factory is set on the helper class just above, before the helper is built,
		// so the list's loading and refresh views come from SearchLoadViewFactory.
		PtrClassicFrameLayout mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.clinic_search_pull_refresh_list);

		/** adapter + dataSource + 刷新View = listViewHelper */
		listViewHelper = new MVCUltraHelper<List<Map<String, Object>>>(mPtrFrameLayout);
		listViewHelper.setDataSource(new DoctorSearchListDataSource(this));
		listViewHelper.setAdapter(new DoctorSearchListAdapter(this));
		// The first load runs with the default filter values.
		listViewHelper.refresh();

		/** listView信息列表 */
		ListView listView = (ListView) mPtrFrameLayout
				.findViewById(R.id.clinic_search_listView);

		/** item点击事件 */
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				try
				{
					List<Map<String, Object>> list = listViewHelper.getAdapter()
							.getData(); // 本页全部数据
					// A row with no "id" is ignored. Any other missing field makes toString throw,
					// and the catch below only prints the error, so no screen opens.
					Object idObj = list.get(position).get("id"); // 需要用到id的位置
					if (idObj != null)
					{
						dataMap = new HashMap<String, String>();
						Intent intent = new Intent(DoctorSearchListActivity.this,
								ClinicDoctorInfoActivity.class);
						intent.setAction("ACTION_TO_DOCTOR_INFO");
						dataMap.put("doctorId", idObj.toString()); // 医生专家id
						dataMap.put("doctorImgUrl", list.get(position).get("image").toString()); // 医生图片URL
						dataMap.put("doctorName", list.get(position).get("name").toString()); // 医生名字
						dataMap.put("doctorJob", list.get(position).get("job").toString()); // 医生职位
						dataMap.put("doctorStar", list.get(position).get("star").toString()); // 医生五星
						dataMap.put("doctorInfo", list.get(position).get("info").toString()); // 医生信息
						dataMap.put("clinicId", list.get(position).get("clinicId").toString()); // 诊所id
						dataMap.put("clinicName", list.get(position).get("clinicName").toString()); //诊所名称
						dataMap.put("clinicFee", list.get(position).get("clinicFee").toString()); //诊所收费
						dataMap.put("clinicAddr", list.get(position).get("clinicAddr").toString()); // 诊所地址
						dataMap.put("latitude", list.get(position).get("latitude").toString()); // 诊所坐标-纬度
						dataMap.put("longitude", list.get(position).get("longitude").toString()); // 诊所坐标-经度
						dataMap.put("serviceEmName", list.get(position).get("serviceEmName").toString()); //联系人名称
						dataMap.put("serviceEmNickName", list.get(position).get("serviceEmNickName").toString()); //联系人昵称
						dataMap.put("serviceEmHeadUrl", list.get(position).get("serviceEmHeadUrl").toString()); //联系人头像URL
						dataMap.put("institutionsDomain", list.get(position).get("institutionsDomain").toString()); //诊所域名
						// The key is renamed here: the row's "clinicCommentStar" is sent as
						// "commentStar", the same as on the map screen.
						dataMap.put("commentStar", list.get(position).get("clinicCommentStar").toString()); //诊所星级
						CommonUtil.setData(intent, dataMap);
						startActivity(intent);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void initListener()
	{
		/** 顶部筛选PopWindowFilter按钮点击 */
		topView = (ViewGroup) findViewById(R.id.pop_clinic_search_layout_top);
		// Tab 0 opens the distance options and tab 1 the sort options. If the panel is already
		// open, a tap on either tab closes it.
		topView.getChildAt(0).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mClick((ViewGroup) v, 0);
			}
		});
		topView.getChildAt(1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mClick((ViewGroup) v, 1);
			}
		});

		/** 弹出PopWindowFilter列表选择项按钮点击 */
		centerView = (ViewGroup) findViewById(R.id.pop_clinic_search_layout_center);
		/** 后面两个参数type，0距离查询 */
		setClick((ViewGroup) centerView.getChildAt(0), 0);

		/** 后面两个参数type，1排序查询 */
		setClick((ViewGroup) centerView.getChildAt(1), 1);

		/** 透明色关闭PopWindowFilter */
		centerView.getChildAt(2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeSearchLayout();
			}
		});
	}

	/** 添加点击事件 type:为0时按距离筛选，为1时排序 */
	public void setClick(ViewGroup viewGroup, final int type)
	{
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++)
		{
			final int index = i;
			// Each listener captures its own position, so the second sort option calls mClick(v,
			// 1, 1). Every child must be a TextView because the handler casts it.
			viewGroup.getChildAt(i).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mClick((TextView) v, type, index);
				}
			});
		}
	}

	@Override
	protected void initData()
	{
		
	}

	/** 打开或关闭搜索面板 */
	public void mClick(ViewGroup v, int type)
	{
		// While the panel is open, a tap on either tab only closes it, even the other tab. A
		// second tap is needed to open the other group.
		if (isOpenSearch)
		{
			closeSearchLayout();
		}
		else
		{
			centerView.setVisibility(View.VISIBLE);
			if (type == 0)
			{
				centerView.getChildAt(0).setVisibility(View.VISIBLE);
				centerView.getChildAt(1).setVisibility(View.GONE);
			}
			else if (type == 1)
			{
				centerView.getChildAt(0).setVisibility(View.GONE);
				centerView.getChildAt(1).setVisibility(View.VISIBLE);
			}
			openSearchLayout(v);
		}
	}

	/** 选择筛选项并刷新列表 */
	public void mClick(TextView v, int type, int index)
	{
		// The path is tab, then its inner group, then that group's first child, which is the
		// label. Choosing the second distance option therefore writes that option's text into tab
		// 0's label.
		TextView tv = (TextView) ((ViewGroup) ((ViewGroup) topView.getChildAt(type))
				.getChildAt(0)).getChildAt(0);
		tv.setText(v.getText().toString()); // 设置为点击排序
		// For example, type 0 with index 1 sets distenceScale to "40", and type 1 with index 0
		// sets searchType to "5". An index outside 0 to 2 changes no field, but the label is still
		// replaced and the list still refreshes.
		if (type == 0)
		{
			if (index == 0)
			{
				distenceScale = "20";
			}
			else if (index == 1)
			{
				distenceScale = "40";
			}else if (index == 2)
			{
				distenceScale = "0";
			}
		}
		else if (type == 1)
		{
			if (index == 0)
			{
				searchType = "5";
				searchOrder = "desc";
			}
			else if (index == 1)
			{
				searchType = "4";
				searchOrder = "desc";
			}
			else if (index == 2)
			{
				searchType = "1";
				searchOrder = "desc";
			}
		}
		closeSearchLayout();
		// The list reloads from its data source after the filter fields above have been updated.
		listViewHelper.refresh();
	}

	/** 展开搜索面板 */
	public void openSearchLayout(final ViewGroup v)
	{
		// The flag is set before the animation runs, so a tab tap during the opening animation
		// already closes the panel.
		isOpenSearch = true;
		Animation ta = AnimationUtils.loadAnimation(DoctorSearchListActivity.this,
				R.anim.anim_scale_in);
		ta.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				centerView.clearAnimation();
				((ImageView) ((ViewGroup) v.getChildAt(0)).getChildAt(1))
						.setImageResource(R.drawable.pop_clinic_search_pull);
			}
		});
		centerView.startAnimation(ta);
	}

	/** 收起搜索面板 */
	public void closeSearchLayout()
	{
		Animation ta = AnimationUtils.loadAnimation(DoctorSearchListActivity.this,
				R.anim.anim_scale_out);
		ta.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The panel is hidden only when the scale-out animation ends. Both tabs' arrows
				// are reset, whichever tab opened the panel.
				centerView.setVisibility(View.GONE);
				centerView.clearAnimation();
				((ImageView) ((ViewGroup) ((ViewGroup) topView.getChildAt(0))
						.getChildAt(0)).getChildAt(1))
						.setImageResource(R.drawable.pop_clinic_search_down);
				((ImageView) ((ViewGroup) ((ViewGroup) topView.getChildAt(1)).getChildAt(0))
						.getChildAt(1))
						.setImageResource(R.drawable.pop_clinic_search_down);
			}
		});
		centerView.startAnimation(ta);
		// The flag is cleared at once, while the panel stays visible until the animation ends.
		isOpenSearch = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// listViewHelper is only assigned in initView, so the check covers the case where it was
		// never built.
		if (listViewHelper != null)
		{
			listViewHelper.destory();
		}
	}

}
