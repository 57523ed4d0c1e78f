/*
 * Runs the home screen and keeps the search place that the clinic and doctor searches use. Place
 * state lives in MyApplication, where a chosen searchPoi takes priority over the device's myPoi.
 * onReceiveLocation fills myPoi from a single Baidu location fix, and a tapped suggestion sets
 * searchPoi. Both then redraw the place text. initView must run first, then initListener, which
 * creates the suggestion search and registers the receiver, then initData, which creates the
 * location client. onDestroy releases all three of these.
 */
package com.quaterel.cliniconcloud.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.clinic.ClinicSearchListActivity;
import com.quaterel.cliniconcloud.activity.doctor.DoctorSearchListActivity;
import com.quaterel.cliniconcloud.activity.menu.MedicalRecordListActivity;
import com.quaterel.cliniconcloud.activity.menu.MessageActivity;
import com.quaterel.cliniconcloud.activity.menu.MyAccountActivity;
import com.quaterel.cliniconcloud.activity.menu.MyCollectActivity;
import com.quaterel.cliniconcloud.activity.menu.MyOrderActivity;
import com.quaterel.cliniconcloud.activity.menu.SystemSetingActivity;
import com.quaterel.cliniconcloud.activity.user.ChatListActivity;
import com.quaterel.cliniconcloud.activity.user.LoginActivity;
import com.quaterel.cliniconcloud.adapter.SuggestionSearchAdapter;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseActivity;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.custom.MyPoi;
import com.quaterel.cliniconcloud.receiver.CoreService;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import cz.msebera.android.httpclient.Header;

import info.qualetro.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home: advert banner, the search place with its picker, a keyword box with place suggestions,
 * clinic and doctor search, and the menu. The newest advert is kept as the start-up advert.
 */
public class HomeActivity extends BaseActivity implements IMenuClick, BDLocationListener, OnGetSuggestionResultListener
{
	/** Menu rows by position; all but the last need a login (row 0 is then 登录). */
	private static final Class<?>[] MENU = {MyAccountActivity.class, MyOrderActivity.class, MedicalRecordListActivity.class,
			MyCollectActivity.class, MessageActivity.class, ChatListActivity.class, SystemSetingActivity.class};

	private ConvenientBanner<Map<String, Object>> banner;
	/**
	 * Cleared and refilled on each successful advert load; onResume checks whether it is empty to
	 * decide whether to restart the banner.
	 */
	private List<Map<String, Object>> adverts = new ArrayList<>();
	private TextView placeText;
	private EditText searchText;
	private ListView poiList;
	private ViewGroup menu;
	private SuggestionSearchAdapter suggestionAdapter;
	private SuggestionSearch suggestionSearch;
	/**
	 * Created and started in initData and stopped after the first location callback, so each
	 * screen start gets one fix.
	 */
	private LocationClient mLocClient;

	/**
	 * LoginActivity sends BROADCAST_REFRESH_USER after a login, and this receiver relabels menu
	 * row 0; it is registered in initListener and unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			showLoginEntry();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_home);
		ViewUtil.setHead(this, getString(R.string.app_name));
		banner = (ConvenientBanner<Map<String, Object>>) findViewById(R.id.home_banner);
		placeText = (TextView) findViewById(R.id.home_place);
		searchText = (EditText) findViewById(R.id.home_search);
		poiList = (ListView) findViewById(R.id.home_poi_list);
		menu = (ViewGroup) findViewById(R.id.home_menu);
		suggestionAdapter = new SuggestionSearchAdapter(this);
		poiList.setAdapter(suggestionAdapter);
	}

	@Override
	protected void initListener()
	{
		placeText.setOnClickListener(this);
		findViewById(R.id.home_clinic_search).setOnClickListener(this);
		findViewById(R.id.home_doctor_search).setOnClickListener(this);
		// Each menu child reaches onClick, whose default branch uses the child's index in menu, so
		// the layout order of the children must match MENU.
		for (int i = 0; i < menu.getChildCount(); i++)
		{
			menu.getChildAt(i).setOnClickListener(this);
		}
		suggestionSearch = SuggestionSearch.newInstance();
		suggestionSearch.setOnGetSuggestionResultListener(this);
		searchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				String key = s.toString().trim();
				// An empty or blank key hides the list and sends no request.
				if ("".equals(key))
				{
					poiList.setVisibility(View.GONE);
				}
				else
				{
					// Uses the chosen place's city, else the device position's city; a null city
					// is sent as "" so the option never gets null.
					String city = currentPoi().getCity();
					suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(key).city(city == null ? "" : city));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});
		poiList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SuggestionResult.SuggestionInfo info = (SuggestionResult.SuggestionInfo) suggestionAdapter.getItem(position);
				// A suggestion without a point cannot become a search place, so it only clears the
				// box.
				if (info.pt != null)
				{
					MyApplication.getApplication().setSearchPoi(new MyPoi(info.key, info.pt.latitude, info.pt.longitude, info.city));
					showPlace();
				}
				// Clearing the text runs afterTextChanged with an empty key, which hides the
				// suggestion list.
				searchText.setText("");
			}
		});
		registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_REFRESH_USER"));
	}

	@Override
	protected void initData()
	{
		showPlace();
		showLoginEntry();
		startService(new Intent(this, CoreService.class));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The address is requested so that onReceiveLocation can use getAddrStr as the place
		// title.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
		loadAdverts();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.home_place:
				// The international flag picks the Google or the Baidu place picker.
				startActivity(new Intent(this, MyApplication.getApplication().isInternational() ? LocationGoogleMapActivity.class : LocationMapActivity.class));
				break;
			case R.id.home_clinic_search:
				search(ClinicSearchListActivity.class, "CLINIC");
				break;
			case R.id.home_doctor_search:
				search(DoctorSearchListActivity.class, "DOCTOR");
				break;
			default:
				// Any click that is not one of the three ids above is taken as a menu row; tapping
				// the third child gives index 2 and opens MedicalRecordListActivity.
				onClickMenu(v, menu.indexOfChild(v));
				break;
		}
	}

	@Override
	public void onClickMenu(View moreView, int position)
	{
		// With seven entries, positions 0 to 5 are checked. A logged-out tap on 3 shows the toast
		// and opens LoginActivity, while a tap on 0 opens it without a toast.
		if (position < MENU.length - 1 && MyApplication.getApplication().getUserInfo() == null)
		{
			if (position > 0)
			{
				Toast.makeText(this, R.string.users_are_not_login, Toast.LENGTH_SHORT).show();
			}
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		startActivity(new Intent(this, MENU[position]));
	}

	/**
	 * The search lists and their map screens need a search place with coordinates: the chosen one,
	 * else the device position.
	 */
	private void search(Class<?> cls, String resultType)
	{
		MyApplication app = MyApplication.getApplication();
		// The device position is copied into the search place only when it has coordinates, and it
		// then stays as the search place for later searches and for currentPoi.
		if (app.getSearchPoi() == null && app.getMyPoi().getLatLng() != null)
		{
			app.setSearchPoi(app.getMyPoi());
		}
		if (app.getSearchPoi() == null)
		{
			SimpleHUD.showInfoMessage(this, getString(R.string.please_choose_place));
			return;
		}
		Intent intent = new Intent(this, cls);
		intent.putExtra("searchCity", app.getSearchPoi().getCity());
		intent.putExtra("insType", 0);
		// The keyword box text is passed trimmed and may be empty.
		intent.putExtra("search", searchText.getText().toString().trim());
		intent.putExtra("resultType", resultType);
		startActivity(intent);
	}

	private MyPoi currentPoi()
	{
		MyPoi poi = MyApplication.getApplication().getSearchPoi();
		return poi != null ? poi : MyApplication.getApplication().getMyPoi();
	}

	private void showPlace()
	{
		// The title comes from currentPoi, so it shows the chosen place, or the located one when
		// no place was chosen.
		placeText.setText(currentPoi().getTitle());
	}

	private void showLoginEntry()
	{
		((TextView) menu.getChildAt(0)).setText(MyApplication.getApplication().getUserInfo() == null ? R.string.login : R.string.my_account);
	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		// The client is stopped before the checks, so a failed or empty fix also ends locating for
		// this start.
		mLocClient.stop();
		if (location == null || (location.getAddrStr() == null && location.getCity() == null))
		{
			return;
		}
		// The full address is preferred over the city as the title; a fix with neither leaves
		// myPoi unchanged.
		String title = location.getAddrStr() != null ? location.getAddrStr() : location.getCity();
		MyApplication.getApplication().setMyPoi(new MyPoi(title, location.getLatitude(), location.getLongitude(), location.getCity()));
		showPlace();
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result)
	{
		List<SuggestionResult.SuggestionInfo> list = result == null ? null : result.getAllSuggestions();
		// Suggestions arrive asynchronously, so an answer that comes after the box was cleared is
		// dropped rather than showing the list again.
		if (list == null || list.isEmpty() || searchText.length() == 0)
		{
			poiList.setVisibility(View.GONE);
			return;
		}
		suggestionAdapter.setmList(list);
		suggestionAdapter.notifyDataSetChanged();
		poiList.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the banner from the advert list (rows with id, title, cover; newest first) and keeps
	 * the newest one for AdvertLoadActivity; with none, the start-up advert is turned off.
	 */
	private void loadAdverts()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(15000);
		client.get(API.getInstance().URL_GET_HOME_ADVERT_LIST, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				JSONArray array = response.optJSONArray("data");
				// A bad status or a missing data array leaves the banner and the previous adverts
				// as they were.
				if (!CommonUtil.checkStatus(response) || array == null)
				{
					return;
				}
				adverts.clear();
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject obj = array.optJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("id", obj.optInt("id"));
					item.put("title", obj.optString("title"));
					item.put("cover", obj.optString("cover"));
					adverts.add(item);
				}
				banner.setPages(new CBViewHolderCreator<ADImageHolderView>()
				{
					@Override
					public ADImageHolderView createHolder()
					{
						return new ADImageHolderView();
					}
				}, adverts);
				if (adverts.isEmpty())
				{
					// -1 is the stored advertId that means no start-up advert, and
					// keepSplashAdvert compares against the same default.
					MyApplication.getmAppConfig().saveInt("advertId", -1);
				}
				else
				{
					// The banner turns pages every 4000 ms.
					banner.startTurning(4000);
					keepSplashAdvert((Integer) adverts.get(0).get("id"), adverts.get(0).get("cover").toString());
				}
			}
		});
	}

	private void keepSplashAdvert(final int id, String cover)
	{
		// When the id is already saved, nothing is downloaded. The id is saved only after the
		// image is stored, so a failed download is tried again on the next load.
		if (id == MyApplication.getmAppConfig().getInt("advertId", -1))
		{
			return;
		}
		ImageLoader.getInstance().loadImage(cover, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				CommonUtil.saveDrawableData(HomeActivity.this, loadedImage);
				MyApplication.getmAppConfig().saveInt("advertId", id);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (MyApplication.isRefreshAddress)
		{
			// The flag is cleared before the redraw, so the place is refreshed once for each time
			// the flag is set.
			MyApplication.isRefreshAddress = false;
			showPlace();
		}
		if (!adverts.isEmpty())
		{
			// onPause stops the turning, so it is restarted here, but only once there are pages to
			// turn.
			banner.startTurning(4000);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		banner.stopTurning();
	}

	@Override
	protected void onDestroy()
	{
		// Undoes what initListener and initData set up: the receiver, the location client and the
		// suggestion search.
		unregisterReceiver(refreshReceiver);
		mLocClient.stop();
		suggestionSearch.destroy();
		super.onDestroy();
	}
}
