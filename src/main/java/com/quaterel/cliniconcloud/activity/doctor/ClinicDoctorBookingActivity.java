/*
 * Shows the doctor's schedule slot passed in through the launching intent, collects the patient's
 * name, phone and SMS code, and posts a booking. initData reads the intent into dataMap once; that
 * map later feeds the map screen and, with the user's entries added, the confirmation screen. For
 * a logged-in user initData also fetches the clinic's reasons and insurances, which build the two
 * pickers that onClick opens; until that succeeds both pickers stay null. A successful SMS request
 * starts a CheckCodeThread whose messages drive the countdown on the code button through the
 * handler. After a successful booking, isShowAlert blocks the back key.
 */
package com.quaterel.cliniconcloud.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationActivity;
import com.quaterel.cliniconcloud.activity.clinic.ClinicNavigationGoogleMapActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.activity.user.SystemWebActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.bean.BookInsuranceBean;
import com.quaterel.cliniconcloud.bean.BookReasonBean;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.CheckCodeThread;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.DateUtil;
import com.quaterel.cliniconcloud.utils.LogUtil;
import com.quaterel.cliniconcloud.utils.ValidateUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认预约页面
 */
@SuppressLint("ShowToast")
public class ClinicDoctorBookingActivity extends BaseActivity {

	/**
	 * Built only after the reason/insurance request succeeds; onClick treats null as having no
	 * data to pick from.
	 */
	private OptionsPickerView reasonPicker;
	private TextView tv_reason;
	TextView checkCodeBtn;
	EditText nameText;
	EditText phoneText;
	EditText yzmText;
	TextView xxView;

	int doctorId = -1;
	int scheduleId = -1;
	/**
	 * Intent extras as a string map, filled in initData and later extended with userName,
	 * userPhone, reason and insurance before being forwarded to the confirmation screen.
	 */
	Map<String, String> dataMap = null;
	boolean isGetCode = false;
	/**
	 * Disclaimer checkbox state; booking() refuses to post while it is false. It starts true and
	 * each tap on the checkbox image flips it.
	 */
	boolean isSelect = true;
	/**
	 * Only ever set to true in this class, so once a booking succeeds the back key stays blocked
	 * for the rest of this activity's life.
	 */
	boolean isShowAlert = false;// 预约成功后跳转相关页面后禁止返回键操作
	private ImageView iv_reason_arrow;
	private OptionsPickerView insuracnePicker;
	private TextView tv_insurance;
	private ImageView iv_insurance_arrow;

	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there and may
	 * touch the button. A message with what 1000 carries the seconds left under "second": 42 shows
	 * the again-label followed by "(42)", and 0 makes the button clickable again with its normal
	 * background.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// A message without the key defaults to 0 and therefore ends the countdown.
				int second = msg.getData().getInt("second", 0);
				if (second == 0) {
					checkCodeBtn.setText(R.string.to_obtain_again);
					checkCodeBtn.setClickable(true);
					checkCodeBtn
							.setBackgroundResource(R.drawable.bg_register_check_number_nor);
				} else {
					checkCodeBtn.setText(getString(R.string.to_obtain_again)
							+ "(" + second + ")");
				}
				break;
			}
		};
	};

	/**
	 * Binds the form fields that initListener dereferences, so it must run before initListener;
	 * the reason and insurance views are bound in initData instead.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_doctor_booking_confirm);
		ViewUtil.setHead(this, getString(R.string.confirming_the_reservation));
		ViewUtil.setBackBtn(this);
		checkCodeBtn = (TextView) findViewById(R.id.doctor_booking_doctor_btn_checkNumber);
		nameText = (EditText) findViewById(R.id.doctor_booking_doctor_edit_name);
		phoneText = (EditText) findViewById(R.id.doctor_booking_doctor_edit_phone);
		yzmText = (EditText) findViewById(R.id.doctor_booking_doctor_edit_code);
		xxView = (TextView) findViewById(R.id.doctor_booking_text_xx);

	}

	/**
	 * Every listener here routes to this activity's onClick, which dispatches on the view id.
	 */
	@Override
	protected void initListener() {
		checkCodeBtn.setOnClickListener(this);
		xxView.setOnClickListener(this);
		findViewById(R.id.doctor_booking_doctor_xxImage).setOnClickListener(
				this);
		findViewById(R.id.doctor_book_submit).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The map must carry clinicId and doctorId for a logged-in user, otherwise the toString
		// calls below throw.
		dataMap = CommonUtil.getIntentData(getIntent());
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_insurance = (TextView) findViewById(R.id.tv_insurance);
		iv_reason_arrow = (ImageView) findViewById(R.id.iv_reason_arrow);
		iv_insurance_arrow = (ImageView) findViewById(R.id.iv_insurance_arrow);
		tv_reason.setOnClickListener(this);
		iv_reason_arrow.setOnClickListener(this);
		tv_insurance.setOnClickListener(this);
		iv_insurance_arrow.setOnClickListener(this);
		SelectableRoundedImageView imageView = (SelectableRoundedImageView) findViewById(R.id.doctor_booking_doctor_img);
		TextView nameView = (TextView) findViewById(R.id.doctor_booking_doctor_name);
		TextView jobView = (TextView) findViewById(R.id.doctor_booking_doctor_type);
		TextView dateView = (TextView) findViewById(R.id.doctor_booking_date);
		TextView weekView = (TextView) findViewById(R.id.doctor_booking_week);
		TextView timeView = (TextView) findViewById(R.id.doctor_booking_time);
		TextView addrView = (TextView) findViewById(R.id.doctor_booking_address);
		CommonUtil.displayHeadImage(dataMap.get("doctorImgUrl"), imageView);
		nameView.setText(dataMap.get("doctorName"));
		jobView.setText(dataMap.get("doctorJob"));
		dateView.setText(dataMap.get("scheduleDate"));
		// The weekday is derived from scheduleDate, which must therefore be in yyyy-MM-dd form.
		weekView.setText(DateUtil.getWeekOfDate(dataMap.get("scheduleDate"),
				"yyyy-MM-dd"));
		timeView.setText(dataMap.get("scheduleTime"));
		addrView.setText(dataMap.get("clinicAddr"));
		addrView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// The international build opens the Google Maps screen, otherwise the navigation
				// screen; both receive the same title, latitude and longitude extras.
				if (MyApplication.getApplication().isInternational()) {
					// 国际版跳转到谷歌地图页面
					intent = new Intent(ClinicDoctorBookingActivity.this,ClinicNavigationGoogleMapActivity.class);
				} else {
					// 非国际版跳转到导航页面
					intent = new Intent(ClinicDoctorBookingActivity.this,ClinicNavigationActivity.class);
				}
				intent.putExtra("title", dataMap.get("clinicAddr"));
				// Coordinates are stored as strings in the map and read back as doubles.
				intent.putExtra("latitude",CommonUtil.getMapDoubleValue(dataMap, "latitude"));
				intent.putExtra("longitude",CommonUtil.getMapDoubleValue(dataMap, "longitude"));
				startActivity(intent);

			}
		});
		// With no user the login screen is started without finishing this one, and the
		// reason/insurance lists are never fetched, so tapping those fields shows the no-data
		// message.
		if (MyApplication.getApplication().getUserInfo() == null) {
			// 提示用户登录 并跳转到用户登录界面
			Toast.makeText(this, getString(R.string.users_are_not_login),
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			UserInfo userInfo = MyApplication.getApplication().getUserInfo();
			// Prefills only non-empty values; "".equals(null) is false, so a null name passes the
			// first test and is caught by the null check.
			if (!"".equals(userInfo.getName()) && userInfo.getName() != null) {
				nameText.setText(userInfo.getName());
			}
			if (!"".equals(userInfo.getPhone()) && userInfo.getPhone() != null) {
				phoneText.setText(userInfo.getPhone());
			}

			// Underlines the disclaimer text so it reads as a link.
			xxView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			xxView.getPaint().setAntiAlias(true);

			String clinicId = dataMap.get("clinicId").toString();
			String doctorId = dataMap.get("doctorId").toString();

			LogUtil.e("确定预约", "clinicId = " + clinicId + ", doctorId = "
					+ doctorId);

			getReasonAndInsurance(clinicId, doctorId);

		}
	}

	@Override
	public void onClick(View v) {
		// Closes the soft keyboard before handling any click.
		ViewUtil.colseSoftInput(this, v);
		switch (v.getId()) {
		case R.id.tv_reason:
		case R.id.iv_reason_arrow:
			// 预约原因弹出
			if (reasonPicker != null) {
				reasonPicker.show();
			} else {//当不能获取服务器原因时
				AlertUtil.showInfoMessage(this, getString(R.string.no_data));
			}

			break;

		case R.id.tv_insurance:
		case R.id.iv_insurance_arrow:
			// 保险弹出
			if (insuracnePicker != null) {
				insuracnePicker.show();
			} else {//当不能获取服务器保险数据时
				AlertUtil.showInfoMessage(this, getString(R.string.no_data));
			}

			break;

		case R.id.doctor_booking_doctor_btn_checkNumber:
			// 获取验证码
			sendSMS();
			break;
		case R.id.doctor_booking_text_xx: {
			// The disclaimer page URL is SERVER_URL_ROOT followed by the disclaimer_url string
			// resource.
			Intent intent = new Intent(this, SystemWebActivity.class);
			intent.putExtra("title", getString(R.string.disclaimer));
			String url = API.SERVER_URL_ROOT
					+ getString(R.string.disclaimer_url);
			intent.putExtra("url", url);
			startActivity(intent);
		}
			break;
		case R.id.doctor_booking_doctor_xxImage:
			// Flips the consent flag and swaps the checkbox icon to match.
			isSelect = !isSelect;
			if (isSelect) {
				((ImageView) findViewById(R.id.doctor_booking_doctor_xxImage))
						.setImageResource(R.drawable.ic_checkbox_select);
			} else {
				((ImageView) findViewById(R.id.doctor_booking_doctor_xxImage))
						.setImageResource(R.drawable.ic_checkbox_normal);
			}
			break;
		case R.id.doctor_book_submit:
			// 确定预约
			booking();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the same name, empty-phone and phone-format checks as booking(), then disables the code
	 * button and posts the phone. The button becomes clickable again on an error status or any
	 * failure; on success it stays disabled until the countdown reaches zero.
	 */
	public void sendSMS() {
		String name = nameText.getText().toString();
		if ("".equals(name)) {
			Toast.makeText(this, R.string.name_not_empty, Toast.LENGTH_SHORT)
					.show();
		} else {
			String phone = phoneText.getText().toString();
			if ("".equals(phone)) {
				Toast.makeText(this,
						R.string.mobile_phone_number_can_not_be_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				if (!ValidateUtil.checkMobileNumber(phone)) {
					Toast.makeText(this,
							R.string.mobile_phone_number_format_is_not_correct,
							Toast.LENGTH_SHORT).show();
				} else {
					// True only while the request is in flight; onFinish clears it.
					isGetCode = true;
					SimpleHUD.showLoadingMessage(this,
							getString(R.string.getting), false);
					checkCodeBtn.setClickable(false);
					AsyncHttpClient httpClient = new AsyncHttpClient();
					// 15-second timeout, the same as the other requests in this activity.
					httpClient.setTimeout(15000);
					RequestParams params = new MyRequestParams();
					params.put("phone", phone);
					httpClient.post(API.getInstance().URL_SEND_BOOKING_SMS, params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
							System.out.println(response);
							// checkStatus false means the server rejected the request; ErrorCode
							// maps the numeric status to a message.
							if (!CommonUtil.checkStatus(response)) {
								checkCodeBtn.setClickable(true);
								Toast.makeText(
										ClinicDoctorBookingActivity.this,
										ErrorCode.getErrorName(
												response.optInt("status"),
												ClinicDoctorBookingActivity.this),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ClinicDoctorBookingActivity.this,R.string.get_verification_code_success, Toast.LENGTH_SHORT).show();
								// The countdown thread reports back through the handler and is
								// kept in the application's task map under "bookingdoctor".
								CheckCodeThread ccThread = new CheckCodeThread(handler);
								ccThread.start();
								MyApplication.getApplication().getTaskMap().put("bookingdoctor", ccThread);
								// Switches to the counting background; the handler restores the
								// normal one when the count hits zero.
								checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number);
								super.onSuccess(statusCode, headers, response);
							}
						}

						// The three onFailure overloads cover JSON-object, JSON-array and
						// plain-string error bodies, and each resets the button identically.
						@Override
						public void onFailure(int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
							Toast.makeText(ClinicDoctorBookingActivity.this,R.string.get_verification_code_failed,
									Toast.LENGTH_SHORT).show();
							checkCodeBtn.setClickable(true);
							checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
						}

						@Override
						public void onFailure(int statusCode,Header[] headers, Throwable throwable,JSONArray errorResponse) {
							Toast.makeText(ClinicDoctorBookingActivity.this,R.string.get_verification_code_failed,
									Toast.LENGTH_SHORT).show();
							checkCodeBtn.setClickable(true);
							checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
						}
						
						@Override
						public void onFailure(int statusCode,Header[] headers, String responseString,Throwable throwable) {
							Toast.makeText(ClinicDoctorBookingActivity.this,R.string.get_verification_code_failed,
									Toast.LENGTH_SHORT).show();
							checkCodeBtn.setClickable(true);
							checkCodeBtn.setBackgroundResource(R.drawable.bg_register_check_number_nor);
							super.onFailure(statusCode, headers, responseString, throwable);
						}
						@Override
						public void onFinish() {
							// onFinish runs after both success and failure, so the HUD is always
							// dismissed here.
							isGetCode = false;
							SimpleHUD.dismiss();
							super.onFinish();
						}
					});
				}
			}
		}
	}

	/**
	 * Validation order is name, empty phone, phone format, empty code, the disclaimer tick, then a
	 * logged-in user. Only when all pass is the booking posted.
	 */
	public void booking() {
		String name = nameText.getText().toString();
		if ("".equals(name)) {
			Toast.makeText(this, R.string.name_not_empty, Toast.LENGTH_SHORT)
					.show();
		} else {
			final String phone = phoneText.getText().toString();
			if ("".equals(phone)) {
				Toast.makeText(this,
						R.string.mobile_phone_number_can_not_be_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				if (!ValidateUtil.checkMobileNumber(phone)) {
					Toast.makeText(this,
							R.string.mobile_phone_number_format_is_not_correct,
							Toast.LENGTH_SHORT).show();
				} else {
					// Only emptiness of the code is checked locally; the server validates it
					// together with the phone.
					String yzm = yzmText.getText().toString();
					if ("".equals(yzm)) {
						Toast.makeText(this,
								R.string.verification_code_cannot_be_empty,
								Toast.LENGTH_SHORT).show();
					} else {
						if (!isSelect) {
							Toast.makeText(this,
									R.string.please_consent_disclaimer,
									Toast.LENGTH_SHORT).show();
						} else if (MyApplication.getApplication().getUserInfo() == null) {
							Toast.makeText(this, R.string.users_are_not_login,
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(this, LoginActivity.class));
						} else {
							// Records analytics event "t2" before the booking request is sent.
							MobclickAgent.onEvent(this, "t2");
							AlertUtil.showLoadingMessage(this,
									getString(R.string.loading), false);
							AsyncHttpClient httpClient = new AsyncHttpClient();
							httpClient.setTimeout(15000);
							RequestParams params = new MyRequestParams();
							// customerId comes from the logged-in user; scheduleId is forwarded as
							// the string from the intent map.
							params.put("customerId", MyApplication
									.getApplication().getUserInfo().getId());
							params.put("scheduleId", dataMap.get("scheduleId"));
							params.put("phone", phone);
							params.put("name", name);
							params.put("code", yzm);

							// Reason and insurance are added only when their labels hold non-blank
							// text, so a label never set by a picker is left out of the request.
							final String reason = tv_reason.getText().toString()
									.trim();
							if (!TextUtils.isEmpty(reason)) {
								params.put("reason", reason);
							}

							final String insurance = tv_insurance.getText()
									.toString().trim();
							if (!TextUtils.isEmpty(insurance)) {
								params.put("insurance", insurance);
							}

							httpClient.post(API.getInstance().URL_DOCTOR_BOOKING, params,new JsonHttpResponseHandler() {
												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject response) {
													LogUtil.e("预约界面",
															"response = "
																	+ response
																			.toString());
													// On a rejected status the mapped error is shown and
													// no navigation happens.
													if (!CommonUtil
															.checkStatus(response)) {
														AlertUtil
																.showInfoMessage(
																		ClinicDoctorBookingActivity.this,
																		ErrorCode
																				.getErrorName(
																						response.optInt("status"),
																						ClinicDoctorBookingActivity.this

																				));
													} else {
														// On success the booking data, including the user's
														// entries, is written into dataMap in place and
														// forwarded to BookingConfirmActivity; this activity
														// is not finished, which is why isShowAlert now
														// blocks back.
														AlertUtil.dismiss();
														isShowAlert = true;
														Intent intent = new Intent(
																ClinicDoctorBookingActivity.this,
																BookingConfirmActivity.class);
														dataMap.put("userName",
																name);
														dataMap.put("userPhone",
																phone);
														dataMap.put("reason",
																reason);
														dataMap.put("insurance",
																insurance);
														CommonUtil.setData(
																intent, dataMap);
														startActivity(intent);

														super.onSuccess(
																statusCode,
																headers,
																response);
													}
												}

												// All three failure overloads show the same
												// booking_failed error.
												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														String responseString,
														Throwable throwable) {
													AlertUtil
															.showErrorMessage(
																	ClinicDoctorBookingActivity.this,
																	getString(R.string.booking_failed));

												}

												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														Throwable throwable,
														JSONObject errorResponse) {
													AlertUtil
															.showErrorMessage(
																	ClinicDoctorBookingActivity.this,
																	getString(R.string.booking_failed));
												}

												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														Throwable throwable,
														JSONArray errorResponse) {
													AlertUtil
															.showErrorMessage(
																	ClinicDoctorBookingActivity.this,
																	getString(R.string.booking_failed));
												}
											});
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key-down is swallowed while isShowAlert is set: returning false without calling
		// super keeps it from reaching the default back handling. Other keys and actions pass
		// through.
		if (isShowAlert && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
			return false;

		return super.dispatchKeyEvent(event);
	}

	/** 预约原因跟保险 */
	private void getReasonAndInsurance(String clinicId, String doctorId) {
		// Fills the URL template's placeholders in order with clinicId, then doctorId.
		String url = String.format(API.getInstance().URL_BOOK_REASON_INSURANCE, clinicId, doctorId);
		LogUtil.e("确定预约", "url = "+url);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(15000);
		AlertUtil.showLoadingMessage(this, getString(R.string.loading));

		httpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				AlertUtil.dismiss();
				try {
					// Decodes the body with the platform default charset before parsing it as
					// JSON.
					String result = new String(responseBody);
					LogUtil.e("确定预约", "result = " + result);
					JSONObject response = new JSONObject(result);
					if (!CommonUtil.checkStatus(response)) {
						Toast.makeText(
								ClinicDoctorBookingActivity.this,
								ErrorCode.getErrorName(
										response.optInt("status"),
										ClinicDoctorBookingActivity.this),
								Toast.LENGTH_SHORT).show();

					} else {
						
						// Index 0 is a placeholder holding the empty string resource with id "0",
						// so server reasons start at index 1; with two reasons from the server the
						// list has three entries and picking index 2 shows the second reason's
						// content.
						ArrayList<BookReasonBean> reasonLists = new ArrayList<BookReasonBean>();
						// BookReasonBean takes content then id, while BookInsuranceBean takes id
						// then name.
						BookReasonBean emptyReason = new BookReasonBean(ClinicDoctorBookingActivity.this.getString(R.string.empty),"0");
						reasonLists.add(emptyReason);
						JSONArray reasonArray = response.optJSONObject("data").optJSONArray("reasons");
						for (int i = 0; i < reasonArray.length(); i++) {
							JSONObject reason = reasonArray.optJSONObject(i);
							String id = reason.optString("id");
							String content = reason.optString("content");
							BookReasonBean reasonBean = new BookReasonBean(content,id);
							reasonLists.add(reasonBean);
						}
						initReasonWindow(reasonLists);

						ArrayList<BookInsuranceBean> insuranceLists = new ArrayList<BookInsuranceBean>();
						BookInsuranceBean emptyInsurance = new BookInsuranceBean("0", ClinicDoctorBookingActivity.this.getString(R.string.empty));
						insuranceLists.add(emptyInsurance);
						JSONArray insuranceArray = response.optJSONObject("data").optJSONArray("insurance");
						for (int i = 0; i < insuranceArray.length(); i++) {
							JSONObject insurance = insuranceArray.optJSONObject(i);
							String id = insurance.optString("id");
							String name = insurance.optString("name");
							BookInsuranceBean insuranceBean = new BookInsuranceBean(id, name);
							insuranceLists.add(insuranceBean);
						}
						initInsuranceWindow(insuranceLists);

					}
				} catch (JSONException e) {
					// A parse error is only logged; the pickers stay null and their taps show the
					// no-data message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure is only logged, leaving both pickers null.
				AlertUtil.dismiss();
				LogUtil.e("确定预约", "error = "+error.getMessage());
			}
		});
	}

	/**
	 * Builds a single-level, non-cyclic picker; because the caller always adds the placeholder,
	 * the list reaching here is never empty.
	 */
	private void initReasonWindow(final ArrayList<BookReasonBean> reasonBeans) {
		if (reasonBeans != null && reasonBeans.size() != 0) {
			reasonPicker = new OptionsPickerView<BookReasonBean>(this);
			reasonPicker.setPicker(reasonBeans); //一级选择器
			reasonPicker.setCyclic(false);
			// Preselects index 0, the placeholder entry.
			reasonPicker.setSelectOptions(0);
			reasonPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					// options1 indexes the same list passed to setPicker; option2 and options3 are
					// unused for a single-level picker.
					BookReasonBean bean = reasonBeans.get(options1);
					tv_reason.setText(bean.getContent());
					
				}
			});
		}
	}

	/**
	 * Mirrors initReasonWindow for the insurance list, with the same placeholder at index 0.
	 */
	private void initInsuranceWindow(final ArrayList<BookInsuranceBean> insuranceBeans) {
		if (insuranceBeans != null && insuranceBeans.size() != 0 ) {
			insuracnePicker = new OptionsPickerView<BookInsuranceBean>(this);
			insuracnePicker.setPicker(insuranceBeans);
			insuracnePicker.setCyclic(false);
			insuracnePicker.setSelectOptions(0);
			insuracnePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
				@Override
				public void onOptionsSelect(int options1, int option2, int options3) {
					BookInsuranceBean bean = insuranceBeans.get(options1);
					// booking() reads this label's text, so the insurance name, not its id, is
					// what gets posted.
					tv_insurance.setText(bean.getName());
				}
			});
		}
	}

}
