/*
 * Reverse-geocodes a Location sent in an intent and reports the result through the ResultReceiver
 * sent with it. IntentService runs onHandleIntent for one intent at a time on a worker thread,
 * which asks Geocoder for at most one address. On success it sends code 0 with the joined address
 * lines and the locality. Otherwise it sends code 1 with an error message and the string "null" as
 * city.
 */
package com.quaterel.cliniconcloud.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;

import com.quaterel.cliniconcloud.utils.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    private static final String TAG = FetchAddressIntentService.class.getName();
    private ResultReceiver mReceiver;

    /**
     * Android creates a declared service through this no-argument constructor.
     */
    public FetchAddressIntentService() {
        super("address");
    }

    public FetchAddressIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Each intent's own receiver, so every result goes to the caller that asked.
        mReceiver = intent.getParcelableExtra("GOOGLE_RECEIVER");
        String errorMessage = "";

        // 获取地理定位实例
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        Location location = intent.getParcelableExtra("GOOGLE_LOCATION_DATA_EXTRA");

        List<Address> addresses = null;

        try {
            // 获取地址
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    //只获取一条地址
                    1
            );
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = "定位服务不可用";
            LogUtil.e(TAG, ioException.getMessage());
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "无效的经纬度. " +
                    "Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude();
            LogUtil.e(TAG, illegalArgumentException.getMessage());
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
            // A message already set by an I/O or coordinate error is kept; only an empty result
            // with no error gets the not-found text.
            if (errorMessage.isEmpty()) {
                errorMessage = "没有该地址";
                LogUtil.e(TAG, errorMessage);
            }
            deliverResultToReceiver(1, errorMessage,"null");
        } else {

            Address address = addresses.get(0);

            StringBuilder sb = new StringBuilder();
            // getMaxAddressLineIndex is the last index, so the loop runs up to it inclusive; with
            // no lines it is -1 and the text stays empty. Empty lines are skipped and the rest are
            // joined with no separator, e.g. "1 Main St" and "Springfield" give "1 Main
            // StSpringfield".
            for (int i = 0; i < address.getMaxAddressLineIndex()+1; i++) {
                String tempAddr=address.getAddressLine(i);
                if(!TextUtils.isEmpty(tempAddr)) {
                    sb.append(tempAddr);
                }
            }
            // getLocality can be null, and that null is then sent as the city value.
            String city = address.getLocality();
            LogUtil.e(TAG, "地址获取成功");
            LogUtil.e(TAG, "address.getLocality() = "+city);
            deliverResultToReceiver(0,sb.toString(),city);
        }

    }

    private void deliverResultToReceiver(int resultCode, String message,String city) {
        Bundle bundle = new Bundle();
        // Callers read the result from these two bundle keys.
        bundle.putString("GOOGLE_RESULT_DATA_KEY", message);
        bundle.putString("GOOGLE_RESULT_CITY_KEY", city);
        mReceiver.send(resultCode, bundle);
    }
}
