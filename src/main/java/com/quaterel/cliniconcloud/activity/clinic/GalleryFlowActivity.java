/*
 * Shows the images whose URLs arrive in the launching intent's "urlList" extra, in a GalleryFlow
 * backed by an adapter that loads each item through Universal Image Loader. Each new item view is
 * sized against a 1080×1920 reference screen. One listener, shared by every load, fades each URL
 * in on its first display and swaps the loaded bitmap for the result of
 * BitmapUtil.createReflectedBitmap. For the first load to complete, the listener also posts a job
 * that sets a downscaled, blurred, gray-tinted copy of that bitmap as the gallery's background,
 * and the isBlur field stops any later load from doing it again.
 */
package com.quaterel.cliniconcloud.activity.clinic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.custom.GalleryFlow;
import com.quaterel.cliniconcloud.utils.BitmapUtil;
import com.quaterel.cliniconcloud.utils.Blur;
import com.quaterel.cliniconcloud.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GalleryFlowActivity extends Activity {
	GalleryFlow mGallery = null;
	/**
	 * onCreate replaces this with the intent's list, and getCount and getView read from that list.
	 */
	List<String> imgUrlList = new ArrayList<String>();
	/**
	 * Becomes true once the first background blur has been posted and stays true, so later image
	 * loads never replace the background.
	 */
	boolean isBlur = false;
	/**
	 * ImageLoader 配置信息
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_def_load)
			.showImageForEmptyUri(R.drawable.ic_def_load)
			.showImageOnFail(R.drawable.ic_def_load).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();
	GalleryAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_image);

		ViewUtil.setHead(this, getString(R.string.image_browsing));
		ViewUtil.setBackBtn(this, R.drawable.back_arrow_white);
		
		imgUrlList = getIntent().getStringArrayListExtra("urlList");

		mGallery = (GalleryFlow) findViewById(R.id.gallery_flow);
		mGallery.setBackgroundColor(Color.GRAY);
		// Gallery spacing is given in pixels, so the gap does not scale with the item size
		// computed in getView.
		mGallery.setSpacing(130);
		mGallery.setFadingEdgeLength(0);
		mGallery.setGravity(Gravity.CENTER_VERTICAL);
		mAdapter = new GalleryAdapter();

		mGallery.setAdapter(mAdapter);

	}

	/**
	 * onDraw only calls super, so this draws like a plain ImageView; the one-argument constructor
	 * passes null attributes and default style 0.
	 */
	private class MyImageView extends ImageView {
		public MyImageView(Context context) {
			this(context, null);
		}

		public MyImageView(Context context, AttributeSet attrs) {
			super(context, attrs, 0);
		}

		public MyImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
	}

	private class GalleryAdapter extends BaseAdapter {
		// One listener for every row, so it remembers which images have already faded in.
		private final AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return imgUrlList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep the layout params they were given at creation, so only new views
			// are sized here.
			if (convertView == null) {
				convertView = new MyImageView(GalleryFlowActivity.this);

				int wd = GalleryFlowActivity.this.getResources()
						.getDisplayMetrics().widthPixels;
				int he = GalleryFlowActivity.this.getResources()
						.getDisplayMetrics().heightPixels;

				// Scale factors against a 1080×1920 screen; on a 720×1280 screen both are about
				// 0.667, giving a 293×533 item, while at 1080×1920 it is 440×800.
				double density_wd = wd / 1080d;
				double density_he = he / 1920d;

				convertView.setLayoutParams(new Gallery.LayoutParams(
						(int) (440 * density_wd), (int) (800 * density_he)));

			}
			ImageView imageView = ((ImageView) convertView);

			// FIT_XY stretches the bitmap to the fixed item size without keeping its aspect ratio.
			imageView.setScaleType(ScaleType.FIT_XY);

			// Recycled views get a new URL here, and the shared listener sees every completed
			// load.
			ImageLoader.getInstance().displayImage(imgUrlList.get(position),
					imageView, options, animateFirstListener);

			return imageView;
		}

	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Every URI that has already faded in; contains does a linear scan of the linked list.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view as the loader set it: no fade, reflection or blur.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first display of a URI fades in over 500 ms; showing it again after
				// scrolling back skips the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}

				// The reflected bitmap replaces what the loader displayed and is also the source
				// for the background blur.
				final Bitmap reflectedBitmap = BitmapUtil
						.createReflectedBitmap(loadedImage);

				imageView.setImageBitmap(reflectedBitmap);
				if (!isBlur) {

					// A Handler made without a looper uses the current thread's looper, so the
					// blur runs after this callback returns.
					new Handler().post(new Runnable() {

						@Override
						public void run() {

							System.out
									.println("*******1*" + System.currentTimeMillis());
							// Scaling by 0.125 shrinks each side to an eighth before the radius-24
							// blur; an 800×1200 bitmap becomes 100×150, which has 64 times fewer
							// pixels.
							float scale = 0.125f;
							int radius = 24;
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							// 生成处理尺寸
							Bitmap resizeBmp = Bitmap.createBitmap(
									reflectedBitmap, 0, 0,
									reflectedBitmap.getWidth(),
									reflectedBitmap.getHeight(), matrix, true);

							Bitmap newImg = Blur.fastblur(
									GalleryFlowActivity.this, resizeBmp, radius);

							// 叠加一层透明层
							Bitmap newBitmap = Bitmap.createBitmap(newImg);
							Canvas canvas = new Canvas(newBitmap);
							// 设置画笔
							Paint paint = new Paint();
							// 指定绘制颜色为灰色
							paint.setColor(Color.GRAY);
							// 指定绘制图层透明度
							paint.setAlpha(125);

							// 根据bitmap大小绘制矩形图层
							canvas.drawRect(0, 0, newImg.getWidth(),
									newImg.getHeight(), paint);
							// 保存
							canvas.save(Canvas.ALL_SAVE_FLAG);
							canvas.restore();

							// Looks up the same gallery view as mGallery and replaces the gray
							// background color set in onCreate.
							findViewById(R.id.gallery_flow).setBackgroundDrawable(
									new BitmapDrawable(newBitmap));
							System.out
									.println(scale + "*******2*" + System.currentTimeMillis());

						}
					});
					// Set as soon as the job is posted, not when it finishes, so only the first
					// completed load triggers a blur.
					isBlur = true;
				}

			}

		}
	}
}
