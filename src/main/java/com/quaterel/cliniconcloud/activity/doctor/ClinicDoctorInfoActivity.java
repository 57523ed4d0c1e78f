/*
 * Shows a doctor's profile and lets the user pick an appointment slot, book a new visit or move an
 * existing booking, read the first page of comments, and mark the doctor as a favorite. The
 * mutable map dataMap, read from the intent, is the shared state. Slot clicks write scheduleId and
 * scheduleTime to it, a date pick writes scheduleDate and clears the slot, and the booking button
 * reads these keys and passes the whole map on. A date pick arrives through onclick, which calls
 * getSchedule, and its response is drawn by formatSchedule into flowLayout. initListener and
 * initData use fields that initView sets, so initView must run first.
 */
package com.quaterel.cliniconcloud.activity.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.clinic.ClinicCommentActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackFragmentActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.IClick;
import com.quaterel.cliniconcloud.custom.MyListView;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.custom.MyViewPager;
import com.quaterel.cliniconcloud.custom.PagerFragmentAdapter;
import com.quaterel.cliniconcloud.receiver.CoreService;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;
import com.quaterel.cliniconcloud.utils.DensityUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.quaterel.cliniconcloud.utils.ValidateUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.wefika.flowlayout.FlowLayout;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 诊所-医生信息 */
public class ClinicDoctorInfoActivity extends BaseSwipeBackFragmentActivity implements IClick {
	/**
	 * Set to this activity in initView, so findViewById through it searches the same view tree.
	 */
	Activity mainActivity;
	/**
	 * Comment rows for MyAdapter, each with the keys star, name, time and comment; the comment
	 * response replaces them on each load.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	MyListView listView;
	/**
	 * Stays -1 when the intent data has no doctorId, and -1 is then the value sent by the schedule
	 * and favorite requests.
	 */
	int doctorId = -1;
	MyAdapter myAdapter;
	/**
	 * The booking button later sends this map's keys, including the ones written here, to other
	 * screens through CommonUtil.setData.
	 */
	Map<String, String> dataMap = null; // 前个页面传递过来的Data
	MyViewPager mPager;
	PagerFragmentAdapter mPageAdapter;
	FlowLayout flowLayout;
	/**
	 * The application's search date, or the intent's defDate when one is given. If it differs from
	 * the search date when the user books, the existing booking is moved rather than created.
	 */
	String defDate = null;
    /**
     * The slot RelativeLayout that is highlighted now, or null; at most one slot is highlighted at
     * a time.
     */
    View selectedTimeView;
    private LinearLayout favorite_layout;
    private ImageView iv_collect;
    private TextView tv_favorite;
    /**
     * Mirrors the server's favorite state and decides whether a tap on the favorite row adds or
     * removes the favorite.
     */
    private boolean isCollect = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_clinic_doctor_info);
		ViewUtil.setHead(this, getString(R.string.doctor_details));
		ViewUtil.setBackBtn(this);
		ViewUtil.playHeadProgressBar(this);

		dataMap = CommonUtil.getIntentData(getIntent()); // 前个页面传递过来的Data
		mainActivity = this;
		flowLayout = (FlowLayout) findViewById(R.id.clinic_doctor_time_layout);

		// Default date, replaced below when the intent carries defDate.
		defDate = MyApplication.getApplication().getSearchDate();

		// A defDate in the intent means an existing booking is being changed, so the booking
		// button is relabelled for modifying.
		if (dataMap != null && dataMap.containsKey("defDate")) {
			defDate = dataMap.get("defDate");
			((TextView) findViewById(R.id.clinic_info_text_zxyy)).setText(R.string.modify_the_reservation);
		}
		final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		LogUtil.e("defDate", "defDate = " + defDate);
		// When the adapter calls back, the indicator jumps to index 1, the second page.
		mPageAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), this, defDate, new PagerIndicatorCallBack() {

			@Override
			public void callBack() {
				indicator.setCurrentItem(1);
			}
		});
		mPager = (MyViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPageAdapter);
		indicator.setViewPager(mPager);
		// The indicator starts on the page that the adapter reports as selected.
		indicator.setCurrentItem(mPageAdapter.getSelectId());

		listView = (MyListView) findViewById(R.id.clinic_info_listView);
		// The adapter reads the list field directly, so changes to list appear only after
		// notifyDataSetChanged.
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		favorite_layout = (LinearLayout) findViewById(R.id.favorite_layout);
		tv_favorite = (TextView) findViewById(R.id.tv_favorite);
	}

	@Override
	protected void initListener() {
		// collectDoctor and cancelCollect both read getUserInfo().getId(), so the login check has
		// to come before them.
		favorite_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.getApplication().getUserInfo() == null) {
					SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.users_are_not_login));
					startActivity(new Intent(ClinicDoctorInfoActivity.this, LoginActivity.class));
				} else {
					//如果已经收藏，则执行取消收藏操作
					if (isCollect) {
						cancelCollect();
					} else {
						collectDoctor();
					}
				}
			}
		});

		// 更多评论
		findViewById(R.id.clinic_layout5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The doctor id comes from the raw intent extra "doctorId" and goes through
				// Integer.parseInt, so that extra must be a decimal integer string.
				Intent intent= new Intent(ClinicDoctorInfoActivity.this, ClinicCommentActivity.class);
				// The comment URL travels to the comment screen as the intent action.
				intent.setAction(API.getInstance().URL_DOCTOR_COMMENT);
				intent.putExtra("id", Integer.parseInt(getIntent().getStringExtra("doctorId")));
				startActivity(intent);
			}
		});

		// 咨询医生按钮
		String serviceEmName = CommonUtil.getMapStringValue(dataMap, "serviceEmName");
		// With no serviceEmName the consult button keeps its layout visibility and gets no
		// listener.
		if (serviceEmName != null && !"".equals(serviceEmName)) {
			mainActivity.findViewById(R.id.clinic_info_text_zxzx).setVisibility(View.VISIBLE);
			findViewById(R.id.clinic_info_text_zxzx).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MyApplication.getApplication().getUserInfo() == null) {
						Toast.makeText(ClinicDoctorInfoActivity.this, R.string.users_are_not_login, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(ClinicDoctorInfoActivity.this, LoginActivity.class));
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("nickName", CommonUtil.getMapStringValue(dataMap, "serviceEmNickName"));
						map.put("headUrl", CommonUtil.getMapStringValue(dataMap, "serviceEmHeadUrl"));
						map.put("clinicName", CommonUtil.getMapStringValue(dataMap, "clinicName"));
						// The star value is turned into text, so for example 4.5 is sent as "4.5".
						map.put("commentStar", CommonUtil.getMapDoubleValue(dataMap, "commentStar") + "");
						CommonUtil.openIMActivity(ClinicDoctorInfoActivity.this, serviceEmName, map);
					}
				}
			});
		}

		// 预约挂号按钮
		findViewById(R.id.clinic_info_text_zxyy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: a slot must be picked first, then the user must be
				// logged in, and only then is a new booking chosen over a modification. A new
				// booking is chosen when defDate equals the application's search date, even if
				// defDate came from the intent.
				if (!dataMap.containsKey("scheduleId")) {
					SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.please_select_a_time));
				} else if (MyApplication.getApplication().getUserInfo() == null) {
					SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.users_are_not_login));
					startActivity(new Intent(ClinicDoctorInfoActivity.this, LoginActivity.class));
				} else if (defDate != null && defDate.equals(MyApplication.getApplication().getSearchDate())) {
					Intent intent = new Intent( ClinicDoctorInfoActivity.this, ClinicDoctorBookingActivity.class);
					CommonUtil.setData(intent, dataMap);
					startActivity(intent);
				} else {
					updateOrder();
				}
			}

			// 更改预约
			private void updateOrder() {
				// The booking to move (registId) gets the newly picked slot as toScheduleId;
				// insurance and reason are sent again as the intent gave them.
				RequestParams params = new MyRequestParams();
				params.put("registId", dataMap.get("registId"));
				params.put("toScheduleId", dataMap.get("scheduleId"));
				params.put("insurance", dataMap.get("insurance"));
				params.put("reason", dataMap.get("reason"));
				AsyncHttpClient httpClient = new AsyncHttpClient();
				// 15 seconds, the same timeout every request in this class uses.
				httpClient.setTimeout(15 * 1000);
				httpClient.post(API.getInstance().URL_UPDATE_ORDER, params,new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,Header[] headers,JSONObject response) {
							// Only a response that passes the status check opens the confirmation
							// screen and tells CoreService to close the alarm.
							if (!CommonUtil.checkStatus(response)) {
								Toast.makeText(ClinicDoctorInfoActivity.this, ErrorCode.getErrorName(response.optInt("status"),ClinicDoctorInfoActivity.this),Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent( ClinicDoctorInfoActivity.this,BookingConfirmActivity.class);
								CommonUtil.setData(intent, dataMap);
								startActivity(intent);
								
								Intent it = new Intent(MyApplication.getApplication(),CoreService.class);
								it.setAction(CoreService.ACTION_CLOSE_ALARM);
								// The alarm key is the user id and the registId joined by "_", so
								// user 7 with registId 30 gives "7_30".
								it.putExtra("key",CommonUtil.getUserId()+ "_"+ dataMap.get("registId"));
								startService(it);
								
								super.onSuccess(statusCode, headers, response);
							}
						}
					    @Override
					    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					    	// Any HTTP failure shows the modify-failure message; the other failure
					    	// overloads are not overridden here.
					    	SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this, getString(R.string.modify_booking_failure));
					    	System.out.println("请求失败请求失败请求失败请求失败请求失败请求失败请求失败请求失败请求失败请求失败请求失败111");
					    	super.onFailure(statusCode, headers, responseString, throwable);
					    }
					});
			}
		});
	}

	@Override
	protected void initData() {
		// Without doctorId only a toast is shown: doctorId stays -1, the header stays empty and no
		// comments load.
		if (!dataMap.containsKey("doctorId")) {
			Toast.makeText(this, R.string.doctor_id_exception, Toast.LENGTH_SHORT).show();
		} else {
			doctorId = Integer.parseInt(dataMap.get("doctorId"));
			SelectableRoundedImageView imageView = (SelectableRoundedImageView) mainActivity.findViewById(R.id.clinic_doctor_info_image);
			TextView nameView = (TextView) mainActivity.findViewById(R.id.clinic_doctor_info_text_name);
			TextView jobView = (TextView) mainActivity.findViewById(R.id.clinic_doctor_info_text_job);
			ViewGroup starLayout = (ViewGroup) mainActivity.findViewById(R.id.clinic_doctor_info_starLayout);
			TextView starView = (TextView) mainActivity.findViewById(R.id.clinic_doctor_info_text_score);
			TextView xqjsView = (TextView) mainActivity.findViewById(R.id.clinic_doctor_info_text_xqjs);
			TextView feeView = (TextView) mainActivity.findViewById(R.id.clinic_doctor_info_text_zf);
			TextView clinicNameView = (TextView) mainActivity.findViewById(R.id.clinic_name);

			
			// The header views are filled straight from the intent data; no request is needed for
			// them.
			double star = CommonUtil.getMapDoubleValue(dataMap, "doctorStar");
			CommonUtil.displayHeadImage(CommonUtil.getMapStringValue(dataMap, "doctorImgUrl"), imageView);
			nameView.setText(CommonUtil.getMapStringValue(dataMap, "doctorName"));
			jobView.setText(CommonUtil.getMapStringValue(dataMap, "doctorJob"));
			clinicNameView.setText(CommonUtil.getMapStringValue(dataMap, "clinicName"));
			CommonUtil.initStar(starLayout, star);
			 // The score is shown rounded: the text of the double is split at the dot and its
			 // fraction decides. For 3.7 the fraction 0.7 is above 0.5, giving "4.0". Exactly 3.5
			 // gives "3.5", 3.2 gives "3.0" and 4.0 stays "4.0".
			 String starStr = String.valueOf(star);
			  String[] starArray = starStr.split("\\."); 
			  int wholePart = Integer.parseInt(starArray[0]); 
			  // 小数部分
			  double fractionPart =
			  Double.parseDouble("0." + starArray[1]); String newStar ;
			  if(fractionPart > 0.5){ 
				  wholePart = wholePart+1; 
				  newStar = wholePart+".0"; 
				  }
			  else if(fractionPart == 0.5){ 
				  newStar = wholePart+".5"; 
				  } 
			  else{
				  newStar = wholePart+".0"; 
			 }
			 
			starView.setText(newStar);
			xqjsView.setText(CommonUtil.getMapStringValue(dataMap, "doctorInfo"));
			// The fee text is followed by the per-person unit string.
			feeView.setText(CommonUtil.getMapStringValue(dataMap, "clinicFee")+ getString(R.string.yuan_and_person));

			// Asks for page 1 only; the full list is on the comment screen opened from
			// clinic_layout5.
			RequestParams params = new MyRequestParams();
			params.put("id", doctorId);
			params.put("page", 1);
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.setTimeout(15 * 1000);
			httpClient.post(API.getInstance().URL_DOCTOR_COMMENT, params,new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,Header[] headers,JSONObject response) {
							try {
								if (!CommonUtil.checkStatus(response)) {
									SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,ErrorCode.getErrorName(response.optInt("status"),ClinicDoctorInfoActivity.this));
									return;
								} else {
									// The head progress bar stops only on an accepted status; a
									// rejected status returns with it still running.
									ViewUtil.stopHeadProgressBar(ClinicDoctorInfoActivity.this);
									// With at most one page the "more comments" row is hidden.
									// Otherwise it shows the total count, so a totalCount of 23
									// fills look_all_comments with "23".
									if (response.optJSONObject("data").optInt("totalPage") <= 1) {
										mainActivity.findViewById(R.id.clinic_layout5).setVisibility(View.GONE);
									} else {
										int totalCount = response.optJSONObject("data").optInt("totalCount");
										TextView commentView = (TextView) mainActivity.findViewById(R.id.clinic_doctor_info_text_pl);
										commentView.setText(String.format(getString(R.string.look_all_comments),totalCount + ""));
									}

									// The list is cleared first so that a reload replaces the rows
									// rather than adding to them.
									list.clear();
									JSONArray evaluationDetailsList = response.optJSONObject("data").optJSONArray("pageList");
									for (int i = 0; i < evaluationDetailsList.length(); i++) {
										// Each comment's score, author, time and text are copied
										// under the keys that MyAdapter reads.
										JSONObject obj = (JSONObject) evaluationDetailsList.opt(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("star",obj.opt("evaluationScore"));
										map.put("name", obj.opt("customerName"));
										map.put("time", obj.opt("createTime"));
										map.put("comment",obj.opt("evaluationContent"));
										list.add(map);
									}
									// The whole comment section is hidden when the page has no
									// comments.
									if (list.size() == 0) {
										mainActivity.findViewById(R.id.clinic_layout4).setVisibility(View.GONE);
									}
									myAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.data_exception));
							}
							// Reached after a caught exception too, but not after the early return
							// on a rejected status.
							super.onSuccess(statusCode, headers, response);
						}

						// The three failure overloads cover string, JSON object and JSON array
						// error bodies, and each shows the same message.
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.loading_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.loading_failed));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
							SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.loading_failed));
						}
					});
		}
	}

	@Override
	public void onclick(String date, String defDate) {
		// The schedule request is asynchronous, so the map is updated at once, before any slots
		// arrive.
		getSchedule(doctorId, date, defDate);
		dataMap.put("scheduleDate", date);
		// A slot picked on the previous date is dropped, so the booking button asks for a new slot
		// until one is picked on this date.
		if (dataMap.containsKey("scheduleId")) {
			dataMap.remove("scheduleId");
			dataMap.remove("scheduleTime");
		}
	}

	public void formatSchedule(List<Map<String, Object>> mList,String defDate) {
		// Slots are rebuilt from scratch for each response.
		flowLayout.removeAllViews();
		for (Map<String, Object> map : mList) {
			// Entries lacking either status flag are skipped and get no slot view.
			if (map.get("closedStatus") == null || map.get("registerStatus") == null) {
				continue;
			}
			// Both status values must be integer strings; Integer.parseInt throws on anything
			// else.
			int closedStatus = Integer.parseInt(map.get("closedStatus").toString());
			int registerStatus = Integer.parseInt(map.get("registerStatus").toString());

			// Each slot is a fixed 50 by 26 dp cell with 4 dp padding inside the flow layout.
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(DensityUtil.dip2px(this, 50),DensityUtil.dip2px(this, 26));
			RelativeLayout layout = new RelativeLayout(ClinicDoctorInfoActivity.this);
			// The tag joins id and time with "-", for example id 12 and time "09:30" give
			// "12-09:30". The click handler splits it back into scheduleId and scheduleTime.
			layout.setTag(map.get("id") + "-" + map.get("scheduleTime"));
			layout.setLayoutParams(params);

			int padding = DensityUtil.dip2px(this, 4);
			layout.setPadding(padding, padding, padding, padding);

			RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, 50),DensityUtil.dip2px(this, 26));
			tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			TextView textView = new TextView(this);
			textView.setLayoutParams(tvParams);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(14);
			textView.setTextColor(Color.rgb(53, 53, 53));
			textView.setText(map.get("scheduleTime").toString());
			
			// A slot is selectable if it is open by both status flags, or if its date and time appear
			// in defDate. The second case keeps the slot of the booking being modified selectable
			// even when it is otherwise unavailable.
			if ((defDate != null && defDate.indexOf(map.get("scheduleDate").toString()) != -1 && defDate.indexOf(map.get("scheduleTime").toString()) != -1)|| (ValidateUtil.getBoolean(closedStatus) && ValidateUtil.getBoolean(registerStatus))) {
				layout.setOnClickListener(new View.OnClickListener() {
					@SuppressLint({ "ResourceAsColor", "NewApi" })
					@Override
					public void onClick(View v) {
						// The click writes the chosen slot into dataMap, which the booking button
						// checks for scheduleId.
						String[] data = v.getTag().toString().split("-");
						dataMap.put("scheduleId", data[0]);
						dataMap.put("scheduleTime", data[1]);

						// Only one slot is highlighted at a time: the previously selected slot's
						// text is restored to normal before the clicked one is highlighted.
						// selectedTimeView is that single current selection.
						if (selectedTimeView != null) {
							TextView tv = (TextView) ((ViewGroup) selectedTimeView).getChildAt(0);
							tv.setTextColor(Color.rgb(53, 53, 53));
							tv.setBackgroundResource(R.drawable.ic_doctor_select_date_normal);
						}
						TextView tv = (TextView) ((ViewGroup) v).getChildAt(0);
						tv.setBackgroundResource(R.drawable.ic_doctor_select_date_time_press);
						tv.setTextColor(Color.rgb(255, 255, 255));
						selectedTimeView = v;
					}
				});
			} else {
				// Closed or full slots are drawn grey and cannot be clicked.
				textView.setTextColor(Color.rgb(192, 192, 192));
				layout.setOnClickListener(null);
			}
			// 距预约时间不足一小时则不能预约
			if (DateUtil.getFormatToDate(map.get("scheduleDate").toString()+ " "+ map.get("scheduleTime").toString(),"yyyy-MM-dd HH:mm") < System.currentTimeMillis() + (1000 * 60 * 60)) {
				textView.setTextColor(Color.rgb(192, 192, 192));
				layout.setOnClickListener(null);
			}

			// 如果传过来的defDate数据和该排班的日期时间相同则直接选中
			if (defDate != null && defDate.indexOf(map.get("scheduleDate").toString()) != -1) {
				if (defDate.indexOf(map.get("scheduleTime").toString()) != -1) {
					textView.setBackgroundResource(R.drawable.ic_doctor_select_date_time_press);
					textView.setTextColor(Color.rgb(255, 255, 255));
					selectedTimeView = layout;
				}
			}
			// The text view is added after styling so that getChildAt(0) in the click handler
			// finds it.
			layout.addView(textView);
			flowLayout.addView(layout);
		}
	}

	/**
	 * The defDate parameter, not the field, is passed on to formatSchedule; onclick supplies it.
	 */
	public void getSchedule(int doctorId, String date, final String defDate) {
		RequestParams params = new MyRequestParams();
		params.put("doctorId", doctorId);
		params.put("date", date);
		// The loading HUD cannot be cancelled; only the dismiss below or a later message replaces
		// it.
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading), false);
		// The previous date's slots go at once, so none of them can be picked for this date.
		flowLayout.removeAllViews();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(15 * 1000);
		httpClient.post(API.getInstance().URL_DOCTOR_SCHEDULE_LIST, params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						try {
							if (!CommonUtil.checkStatus(response)) {
								SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,response.getString("msg"));
								// A rejected status shows the server's msg and returns without
								// dismiss or super.onSuccess.
								return;
							} else {
								// Any JSON key missing from a schedule entry throws JSONException.
								// The loading HUD then gives way to the data_exception message and
								// no slots are drawn.
								JSONArray scheduleArray = response.getJSONArray("data");
								List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < scheduleArray.length(); i++) {
									JSONObject obj = (JSONObject) scheduleArray.get(i);
									Map<String, Object> map = new HashMap<String, Object>();
									// getJSONArray, get and the key lookups throw JSONException
									// when data or a key is missing.
									map.put("id", obj.get("id"));
									map.put("closedStatus", obj.get("closedStatus"));
									map.put("registerStatus",obj.get("registerStatus"));
									map.put("scheduleDate",obj.get("scheduleDate"));
									map.put("scheduleTime",obj.get("scheduleTime"));
									mList.add(map);
								}
								// Slots are drawn only after every entry has been read, so a bad
								// entry leaves the layout empty.
								formatSchedule(mList, defDate);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.data_exception));
							return;
						}
						// Reached only after the slots are drawn.
						SimpleHUD.dismiss();
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.loading_failed));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.loading_failed));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) {
						SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,getString(R.string.loading_failed));
					}
				});
	}

	/**
	 * Binds list to the comment rows; getItem and getItemId both return the position and not the
	 * row map.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A new row is inflated only when there is no view to recycle; its child views are
			// cached in a ViewHolder kept as the row's tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_list_clinic_info_comment,parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) view.findViewById(R.id.clinic_info_list_name);
				holder.starLayout = (ViewGroup) view.findViewById(R.id.clinic_info_list_starLayout);
				holder.timeView = (TextView) view.findViewById(R.id.clinic_info_list_time);
				holder.commentView = (TextView) view.findViewById(R.id.clinic_info_list_comment);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Map<String, Object> map = list.get(position);
			// The star value goes through CommonUtil.initStar, the same helper the header score
			// uses.
			double star = CommonUtil.getMapDoubleValue(map, "star");
			CommonUtil.initStar(holder.starLayout, star);
			holder.nameView.setText(CommonUtil.getMapStringValue(map, "name"));
			holder.timeView.setText(CommonUtil.getMapStringValue(map, "time"));
			holder.commentView.setText(CommonUtil.getMapStringValue(map,"comment"));
			return view;
		}
	}

	/**
	 * Holds a comment row's four child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nameView;
		ViewGroup starLayout;
		TextView timeView;
		TextView commentView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the favorite state is checked again after the user returns, for
		// example from the login screen.
		checkCollectState();
	}

	private void checkCollectState() {
		// Logged-out users get no request, and the icon keeps its current state.
		if (MyApplication.getApplication().getUserInfo()!=null) {
			// The user id fills the URL template; the doctor and the type DOCTOR go as query
			// parameters.
			String url = String.format(API.getInstance().URL_IS_COLLECT, MyApplication.getApplication().getUserInfo().getId());
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("relation", doctorId);
			params.put("type", "DOCTOR");
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.setTimeout(15 * 1000);
			httpClient.get(this,url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					try {
						// The body is decoded with the platform default charset.
						String result = new String(responseBody);
						JSONObject data = new JSONObject(result).optJSONObject("data");
						// A non-null data object marks the doctor as a favorite. A null one leaves
						// isCollect and the icon unchanged; this method never sets them back to
						// false.
						if (data != null) {
							iv_collect.setImageResource(R.drawable.mycollection_icon_collected);
							isCollect = true;
							tv_favorite.setText(R.string.cancel_favorite);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
					LogUtil.e("判断医生收藏", "onFailure: " + error.getMessage());
				}
			});
		}
	}

	/**
	 * 收藏医生
	 */
	public void collectDoctor() {
		// Needs a logged-in user, because getUserInfo() is used without a null check; the favorite
		// click handler checks for this first.
		String url = String.format(API.getInstance().URL_COLLECT, MyApplication
				.getApplication().getUserInfo().getId());
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("relation", doctorId);
		params.put("type", "DOCTOR");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(15 * 1000);
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading),
				false);
		httpClient.post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The loading HUD is dismissed before the body is parsed, so a parse error leaves
				// no HUD and shows no message.
				SimpleHUD.dismiss();
				try {
					String result = new String(responseBody);
					JSONObject jsonObject = new JSONObject(result);
					if (!CommonUtil.checkStatus(jsonObject)) {
						SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this,
								jsonObject.getString("msg"));
					} else {
						// The icon, label and isCollect change only when the status passes and
						// data is non-null.
						JSONObject data = jsonObject.optJSONObject("data");
						if (data != null) {
							SimpleHUD.showSuccessMessage(ClinicDoctorInfoActivity.this,
									getString(R.string.already_collect));
							iv_collect.setImageResource(R.drawable.mycollection_icon_collected);
							isCollect = true;
							tv_favorite.setText(R.string.cancel_favorite);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SimpleHUD.dismiss();
				LogUtil.e("医生收藏", "onFailure: " + error.getMessage());
				// The throwable's message is shown as it is.
				SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this, error.getMessage());
			}
		});

	}

	/**
	 * Mirrors collectDoctor against the cancel URL and also needs a logged-in user.
	 */
	private void cancelCollect() {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("relation", doctorId);
		params.put("type", "DOCTOR");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = String.format(API.getInstance().URL_COLLECT_CANCEL,MyApplication.getApplication().getUserInfo().getId());
		httpClient.setTimeout(15 * 1000);
		SimpleHUD.showLoadingMessage(this, getString(R.string.loading), false);
		httpClient.post(this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				SimpleHUD.dismiss();
				try {
					String result = new String(responseBody);
					JSONObject response = new JSONObject(result);
					if (!CommonUtil.checkStatus(response)) {
						SimpleHUD.showInfoMessage(ClinicDoctorInfoActivity.this, response.getString("msg"));
					} else {
						// As in collectDoctor, a non-null data object is needed before the state
						// flips, here back to not-favorite.
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							SimpleHUD.showSuccessMessage(ClinicDoctorInfoActivity.this, getString(R.string.cancel_collect));
							iv_collect.setImageResource(R.drawable.mycollection_icon_collect);
							isCollect = false;
							tv_favorite.setText(R.string.favorite); 
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				SimpleHUD.dismiss();
				// Unlike collectDoctor, failure here shows an error-style HUD.
				SimpleHUD.showErrorMessage(ClinicDoctorInfoActivity.this,error.getMessage());
				LogUtil.e("取消收藏", "onFailure: " + error.getMessage());
			}
		});

	}

	/**
	 * Lets PagerFragmentAdapter ask this screen to move the page indicator; initView's
	 * implementation moves it to the second page.
	 */
	public interface PagerIndicatorCallBack {
		void callBack();
	}
}
