/*
 * Full-screen, swipeable viewer for the image URLs passed in the launching intent under "urlList".
 * initData builds a ViewPager adapter over that list and keeps the header showing the current page
 * as "n/total". With no URLs, the pager is hidden and a placeholder layout is shown instead. Each
 * page inflates a zoomable image view and loads its picture asynchronously through CommonUtil.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.utils.CommonUtil;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.List;

/**
 * <pre>
 * 	<strong>功能：</strong>查看大图界面
 * </pre>
 * 
 */
public class ClinicPhotoActivity extends Activity {
	private final static String TAG = ClinicPhotoActivity.class.getName();
	private ViewPager pager;
	private Context ctx;
	private ViewPagerAdapter adapter;

	private List<String> imgUrlList;

	private RelativeLayout no_image_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature is requested before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_photo);
		// initView must run first, because initData uses the pager and placeholder views that it
		// looks up.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		ViewUtil.setBackBtn(ClinicPhotoActivity.this, R.drawable.back_arrow_white);
		ctx = ClinicPhotoActivity.this;
		pager = (ViewPager) findViewById(R.id.pager);
		no_image_layout = (RelativeLayout) findViewById(R.id.no_image_layout);
	}

	private void initListener() {

	}

	private void initData() {
		imgUrlList = getIntent().getStringArrayListExtra("urlList");
		// A null extra and an empty list both lead to the placeholder branch.
		if (imgUrlList != null && imgUrlList.size() != 0) {
			adapter = new ViewPagerAdapter();
			pager.setAdapter(adapter);
			// Keeps up to three pages on each side of the current one alive, so swiping back to a
			// nearby image reuses its existing page view.
			pager.setOffscreenPageLimit(3);
			pager.setCurrentItem(0);
			// The header for the first page is set here directly. For example, 4 URLs show "1/4".
			setPageIndex(0);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					setPageIndex(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} else {
			pager.setVisibility(View.GONE);

			no_image_layout.setVisibility(View.VISIBLE);
		}
	}

	private void setPageIndex(int index) {
		// Page numbers are shown 1-based: index 2 of 5 URLs gives "3/5".
		String str = (index + 1) + "/" + imgUrlList.size();
		if (imgUrlList == null || imgUrlList.size() == 0) {
			str = "0/0";
		}
		ViewUtil.setHead(ClinicPhotoActivity.this, str);
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as its key object.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String pictureUrl = imgUrlList.get(position);
			View parent = LayoutInflater.from(ctx).inflate(R.layout.picture_pager_item, null);
			ImageViewTouch mImage = (ImageViewTouch) parent.findViewById(R.id.image);

			// When loading finishes, the bitmap is set with no initial matrix and zoom limits from
			// 1x to 5x.
			CommonUtil.displayImage(pictureUrl, mImage, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((ImageViewTouch) view).setImageBitmap(loadedImage, null, 1.0f, 5.0f);
				}
			});
			mImage.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

				@Override
				public void onSingleTapConfirmed() {
					Log.d("##", "##onSingleTapConfirmed");
				}
			});

			((ViewPager) container).addView(parent, 0);
			// The inflated page is added to the pager and returned as its key, which
			// isViewFromObject compares by identity.
			return parent;
		}

		@Override
		public int getCount() {
			return imgUrlList != null ? imgUrlList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
