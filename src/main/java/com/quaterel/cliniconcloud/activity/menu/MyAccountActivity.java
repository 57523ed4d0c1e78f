/*
 * Shows the signed-in user's account screen: a list header with the head picture, points total,
 * check-in button and points-mall link, above a single list row holding the profile fields.
 * Changing the head picture is a chain of activity results: camera or gallery, then the system
 * crop screen, then a JPEG upload. Gender changes, the daily check-in and the upload each call the
 * server and, on a success status, update the shared UserInfo from MyApplication before refreshing
 * the view. After an upload, a broadcast makes initData reload the header from UserInfo. The views
 * found in initView must exist before initListener and initData use them.
 */
package com.quaterel.cliniconcloud.activity.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.alertview.OnItemClickListener;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.user.IntegralMallActivity;
import com.quaterel.cliniconcloud.activity.user.InviteCodeActivity;
import com.quaterel.cliniconcloud.activity.user.SystemWebActivity;
import com.quaterel.cliniconcloud.activity.user.UpdateUserInfoActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.base.ErrorCode;
import com.quaterel.cliniconcloud.base.MyApplication;
import com.quaterel.cliniconcloud.base.UserInfo;
import com.quaterel.cliniconcloud.custom.MyRequestParams;
import com.quaterel.cliniconcloud.utils.AlertUtil;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import info.qualetro.simplehud.SimpleHUD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseSwipeBackActivity {
    private LayoutInflater mInflater;
    private ListView mListView;
    private String[] mDatas;
    /**
     * Header views found in initView; userSign starts the check-in request and addIntegralview
     * carries the floating "+n" points animation.
     */
    View userSign;
    TextView userIntegralView, addIntegralview,integralMallView;
    SelectableRoundedImageView userHeadView;
    /**
     * Adapter for the single profile row; notifyDataSetChanged on it makes getView re-read name,
     * nickname, gender and phone from UserInfo.
     */
    MyAccountActivity.MyAdaper myAdaper;
    /**
     * Kept to one registration by the null check in initListener, and released in onDestroy.
     */
    MyAccountActivity.RefreshReceiver receiver;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_account);
        mInflater = LayoutInflater.from(this);
        mListView = (ListView) findViewById(R.id.id_listview);

        // The ListView is passed as the parent so the header gets list layout params, but not
        // attached, because addHeaderView attaches it below.
        View view = mInflater.inflate(R.layout.activity_my_account_headview, mListView, false);
        userSign = view.findViewById(R.id.layout_user_qiandao);
        userIntegralView = (TextView) view.findViewById(R.id.tv_user_integral);
        integralMallView = (TextView) view.findViewById(R.id.tv_integral_mall);
        addIntegralview = (TextView) view.findViewById(R.id.text_qiandao);
        userHeadView = (SelectableRoundedImageView) view.findViewById(R.id.iv_user_head);
        // International mode hides the points total and mall link with INVISIBLE rather than GONE,
        // so the header keeps its layout space.
        if (MyApplication.getApplication().isInternational()) {
            userIntegralView.setVisibility(View.INVISIBLE);
            integralMallView.setVisibility(View.INVISIBLE);
        }else{
            userIntegralView.setVisibility(View.VISIBLE);
            integralMallView.setVisibility(View.VISIBLE);
        }
        // Before Android 4.4, addHeaderView only works if it is called before setAdapter, so keep
        // this above setAdapter.
        mListView.addHeaderView(view);

        // The adapter holds this activity so that taps on the row's children reach onClick(int).
        myAdaper = new MyAdaper(this);
        mListView.setAdapter(myAdaper);
    }

    @Override
    protected void initListener() {
        userSign.setOnClickListener(this);
        integralMallView.setOnClickListener(this);
        userHeadView.setOnClickListener(this);
        findViewById(R.id.image_my_user_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (receiver == null) {
            receiver = new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            // This action string must match the one uploadHeadPicture sends; the activity receives
            // its own broadcast, which refreshes the header.
            intentFilter.addAction("BROADCAST_REFRESH_USER");
            registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registration in initListener, so the receiver does not
        // outlive the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void initData() {
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        // When UserInfo is null the header is left as it is.
        if (userInfo != null) {
            CommonUtil.displayHeadImage(userInfo.getHeadUrl(), userHeadView);
            // The label is the R.string.integral text followed directly by the stored points
            // value, with no separator added here.
            userIntegralView.setText(getString(R.string.integral) + userInfo.getIntegral());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles header clicks only; taps on the profile row go through onClick(int) instead.
        switch (v.getId()) {
            case R.id.layout_user_qiandao:
                addIntegra();
                break;
            case R.id.tv_integral_mall:
                startActivity(new Intent(this,IntegralMallActivity.class));
                break;
            case R.id.iv_user_head:
                // Sheet item 0 opens the camera and item 1 the album; both results come back
                // through onActivityResult and end in the crop screen.
                AlertUtil.SheetAlertDialogIOS(MyAccountActivity.this, getString(R.string.upload_the_picture), new String[]{
                        getString(R.string.taking_pictures),
                        getString(R.string.choose_from_the_album)
                }, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                            startActivityForResult(intent, MyAccountActivity.PHOTOHRAPH);
                        } else if (position == 1) {
                            Intent intent = null;
                            // Before KitKat the album is opened with GET_CONTENT filtered to
                            // images; from KitKat on it picks straight from MediaStore's external
                            // images. In both cases the chosen image's Uri is read from
                            // data.getData() under PHOTOZOOM.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                intent = new Intent();
                                /* 开启Pictures画面Type设定为image */
                                intent.setType(IMAGE_UNSPECIFIED);
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                            } else {
                                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            }
                            // 取得相册中的图片
                            startActivityForResult(intent, PHOTOZOOM);
                        }
                    }
                }, true);

                break;
        }
    }

    /**
     * Shows "+added" on the check-in label and plays anim_qiandao. The view is hidden and the
     * total replaced only when the animation ends, so the new total appears after the gain: added
     * "5" and total "120" first show "+5", then the integral label with 120.
     */
    private void playSignAnimation(final String added, final String total) {
        addIntegralview.setText("+" + added);
        addIntegralview.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_qiandao);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addIntegralview.setVisibility(View.GONE);
                // Detaches the finished animation so the hidden view does not keep it.
                addIntegralview.clearAnimation();
                userIntegralView.setText(getString(R.string.integral) + total);
            }
        });
        addIntegralview.startAnimation(animation);
    }

    /* 请求识别码 */
    // 裁剪
    public static final int PHOTORESOULT = 3;
    // 结果码
    public static final int NONE = 0;
    // 相册
    public static final int PHOTOZOOM = 2;
    // 相机
    public static final int PHOTOHRAPH = 1;
    /**
     * This is compared with resultCode, not requestCode: any launched screen that returns this
     * value triggers only the profile-row refresh.
     */
    public static final int UPDATEUSERSOULT = 4;

    /* 选择图片时使用的类型 */
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Routes results in order. A resultCode of NONE (0, the value of RESULT_CANCELED) ends
     * everything, and UPDATEUSERSOULT refreshes the row whatever the request. Otherwise a camera
     * result crops temp.jpg, an album result crops the chosen Uri, and a crop result is compressed
     * and uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == NONE) {
            return;
        }
        if (resultCode == UPDATEUSERSOULT) {
            myAdaper.notifyDataSetChanged();
        } else {
            // 拍照
            if (requestCode == PHOTOHRAPH) {
                // 设置文件保存路径这里放在跟目录下
                File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                System.out.println("------------------------" + picture.getPath());

                startPhotoZoom(Uri.fromFile(picture));
            }
            // The album and crop branches need the Intent, so a null one ends here.
            if (data == null) {
                return;
            }
            // 读取相册缩放图片
            if (requestCode == PHOTOZOOM) {
                startPhotoZoom(data.getData());
            }
            // 处理结果
            if (requestCode == PHOTORESOULT) {
                // The crop request asked for return-data, so the cropped bitmap arrives as the
                // "data" parcelable extra.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // This loading HUD stays up until the upload callbacks replace it with a
                    // success, info or error message.
                    SimpleHUD.showLoadingMessage(MyAccountActivity.this, getString(R.string.uploading), false);
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The bitmap is compressed to JPEG at quality 75 in memory, and the bytes are
                    // wrapped as a stream for the multipart upload.
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                    InputStream imageStream = new ByteArrayInputStream(baos.toByteArray());
                    uploadHeadPicture(imageStream, photo);
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts customerId and the image stream as the multipart "file" part, with a 15 second
     * timeout. On a success status the server's "data" string becomes the head URL in UserInfo,
     * and the local bitmap is shown at once without a download. The screen then sends
     * BROADCAST_REFRESH_USER so listening screens, this one included, reload from UserInfo. A
     * non-success status shows the error text mapped from the response status; each of the three
     * onFailure overloads shows the same upload_failed message.
     */
    public void uploadHeadPicture(InputStream imageStream, final Bitmap bitmap) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new MyRequestParams();
        params.put("customerId", CommonUtil.getUserId());
        params.put("file", imageStream, "AAA.png");
        client.setTimeout(15000);
        client.post(API.getInstance().URL_USER_UPLOAD_HEADPIC, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject response) {
                if (CommonUtil.checkStatus(response)) {
                    MyApplication.getApplication().getUserInfo().setHeadUrl(response.optString("data"));
                    SimpleHUD.showSuccessMessage(MyAccountActivity.this, getString(R.string.upload_success));
                    userHeadView.setImageBitmap(bitmap);
                    Intent refreshIntent = new Intent();
                    refreshIntent.setAction("BROADCAST_REFRESH_USER");
                    sendBroadcast(refreshIntent);

                    super.onSuccess(statusCode, headers, response);

                } else {
                    SimpleHUD.showInfoMessage(MyAccountActivity.this, ErrorCode.getErrorName(response.optInt("status"), MyAccountActivity.this));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.upload_failed));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.upload_failed));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.upload_failed));
            }
        });

    }

    /* 调用系统裁剪*/

    public void startPhotoZoom(Uri uri) {

        // Opens the system crop activity on the given image. Its request code routes the cropped
        // result to the PHOTORESOULT branch of onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // With return-data true, the crop screen hands the bitmap back inside the result extras
        // instead of writing a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Handles taps on the profile row. position is the child index inside my_account_main, as
     * bound in getView. Positions 0 and 1 open the same edit screen, told apart by the Intent
     * action; 2 sets the gender; 3 opens the points rules page; 5 opens the invite code screen; 6
     * asks to log out. Position 4 and any others do nothing.
     */
    public void onClick(int position) {
        switch (position) {
            case 0:
                Intent nameIntent = new Intent(MyAccountActivity.this, UpdateUserInfoActivity.class);
                nameIntent.setAction("MENU_NAME");
                // Request code 0 matches none of the photo codes, so the return is handled only
                // through the UPDATEUSERSOULT result check.
                startActivityForResult(nameIntent, 0);
                break;
            case 1:
                Intent intent = new Intent(MyAccountActivity.this, UpdateUserInfoActivity.class);
                intent.setAction("MENU_NICKNAME");
                startActivityForResult(intent, 0);
                break;
            case 2:
                AlertUtil.SheetAlertDialogIOS(MyAccountActivity.this, getString(R.string.sex_selection), new String[]{
                        getString(R.string.woman),
                        getString(R.string.man)
                }, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                        // The sheet index is sent directly as the gender value: 0 for the woman
                        // item, 1 for the man item. Any other position is ignored.
                        if (position == 0 || position == 1) {
                            update(position);
                        }

                    }
                }, true);

                break;
            case 3:
                Intent ruleIntent = new Intent(this, SystemWebActivity.class);
                // The rules page URL is the server root plus a path from string resources, so it
                // follows the configured server.
                String rule_url = API.SERVER_URL_ROOT + getString(R.string.integral_rule_url);
                ruleIntent.putExtra("url", rule_url);
                ruleIntent.putExtra("title", getString(R.string.integral_rules));
                startActivity(ruleIntent);
                break;
            case 5:
                Intent inviteIntent = new Intent(MyAccountActivity.this, InviteCodeActivity.class);
                startActivity(inviteIntent);
                break;
            case 6:
                AlertUtil.ConfirmAlertDialogIOS(MyAccountActivity.this, getString(R.string.hint), getString(R.string.are_you_sure_you_want_to_log_out), new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 of the confirm dialog is taken as confirmation; logout, then
                        // outLogin, then finishing this screen run in that order.
                        if (position == 0) {
                            MyApplication.getApplication().logout(null);
                            CommonUtil.outLogin(MyApplication.getApplication());
                            MyAccountActivity.this.finish();
                        }
                    }
                }, true);

                break;
            default:
                break;
        }
    }

    /**
     * Posts the user id and the gender index. On a success status it stores the gender in UserInfo
     * and refreshes the row, so getView re-reads it through getSexName. The loading HUD is
     * replaced by the result message in every callback.
     */
    public void update(final int sex) {
        SimpleHUD.showLoadingMessage(MyAccountActivity.this, "", false);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(15000);
        RequestParams params = new MyRequestParams();
        params.put("info.id", CommonUtil.getUserId());
        params.put("info.gender", sex);
        client.post(API.getInstance().URL_USER_UPDATE_INFO, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject response) {
                if (CommonUtil.checkStatus(response)) {
                    MyApplication.getApplication().getUserInfo().setSex(sex);
                    myAdaper.notifyDataSetChanged();
                    SimpleHUD.showInfoMessage(MyAccountActivity.this, getString(R.string.modify_the_information_successfully));
                    super.onSuccess(statusCode, headers, response);

                } else {
                    SimpleHUD.showInfoMessage(MyAccountActivity.this, ErrorCode.getErrorName(response.optInt("status"), MyAccountActivity.this));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.modify_the_information_failure));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.modify_the_information_failure));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.modify_the_information_failure));
            }
        });
    }

    /**
     * Daily check-in, sent as a GET with type CHECK_IN. The response's data object carries the
     * points just "added" and the new "total"; the total is stored in UserInfo as a string,
     * CommonUtil.refreshUser is called, and then the animation plays. No loading HUD is shown
     * here.
     */
    public void addIntegra() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(15000);
        RequestParams params = new MyRequestParams();
        params.put("customerId", CommonUtil.getUserId());
        params.put("type", "CHECK_IN");
        client.get(API.getInstance().URL_ADD_INTEGRA, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject response) {
                if (CommonUtil.checkStatus(response)) {
                    // A success status without a data object changes nothing on screen.
                    if (response.optJSONObject("data") != null) {
                        String added = response.optJSONObject("data").optString("added");
                        String total = response.optJSONObject("data").optString("total");
                        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
                        userInfo.setIntegral(total);
                        CommonUtil.refreshUser(MyAccountActivity.this);
                        playSignAnimation(added, total);
                    }


                    super.onSuccess(statusCode, headers, response);

                } else {
                    SimpleHUD.showInfoMessage(MyAccountActivity.this, ErrorCode.getErrorName(response.optInt("status"), MyAccountActivity.this));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.sign_in_failed));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.sign_in_failed));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                SimpleHUD.showErrorMessage(MyAccountActivity.this, getString(R.string.sign_in_failed));
            }
        });
    }

    /**
     * Adapter with exactly one row, since items holds a single placeholder. That row is the whole
     * profile form, so the item values go unused and getView reads only UserInfo.
     */
    public class MyAdaper extends BaseAdapter {
        List<Integer> items = new ArrayList<>();
        MyAccountActivity activity;

        public MyAdaper(MyAccountActivity activity) {
            items.add(1);

            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Integer getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused; listeners and visibility are set again on each
            // call, so the row stays consistent.
            View view = convertView;
            if (convertView == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_my_account_list, parent, false);
            }
            TextView name = (TextView) view.findViewById(R.id.my_account_name);
            TextView nickname = (TextView) view.findViewById(R.id.my_account_nickname);
            TextView sex = (TextView) view.findViewById(R.id.my_account_sex);
            TextView phone = (TextView) view.findViewById(R.id.my_account_phone);
            final TextView tv_line_one = (TextView) view.findViewById(R.id.tv_line_one);
            final TextView tv_line_two = (TextView) view.findViewById(R.id.tv_line_two);
            ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.my_account_main);
            // Each direct child forwards its own index, so the order of children in the row layout
            // defines the positions onClick(int) switches on. Reordering the layout changes which
            // action a tap runs.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final int j = i;
                viewGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onClick(j);
                    }
                });
                // International mode hides child 3, the points-rules entry in onClick(int), and
                // shows the second divider instead of the first.
                if(MyApplication.getApplication().isInternational()&&  i ==3){
                    viewGroup.getChildAt(i).setVisibility(View.GONE);
                    tv_line_one.setVisibility(View.GONE);
                    tv_line_two.setVisibility(View.VISIBLE);
                }
            }
            UserInfo userInfo = MyApplication.getApplication().getUserInfo();
            // When UserInfo is null the text fields keep whatever they already showed.
            if (userInfo != null) {
                name.setText(userInfo.getName());
                nickname.setText(userInfo.getNickName());
                sex.setText(CommonUtil.getSexName(userInfo.getSex()));
                phone.setText(userInfo.getPhone());
            }
            return view;

        }
    }

    /**
     * Any matching broadcast reloads only the header (head picture and points); the profile row is
     * not refreshed here.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initData();
        }
    }

}
