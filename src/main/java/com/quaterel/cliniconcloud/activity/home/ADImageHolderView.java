/*
 * Supplies the page view for a ConvenientBanner carousel whose items are maps holding "cover",
 * "title" and "id" entries. createView inflates the page layout with the image hidden and the
 * progress bar shown, and keeps both views in fields. UpdateUI starts loading the cover image with
 * a listener that swaps the bar for the image once a bitmap arrives. It also sets a click handler
 * that opens SystemWebActivity with the item's title and a detail URL. createView must run before
 * UpdateUI, since UpdateUI uses the views that createView stored.
 */
package com.quaterel.cliniconcloud.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.activity.user.SystemWebActivity;
import com.quaterel.cliniconcloud.base.API;
import com.quaterel.cliniconcloud.utils.CommonUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ADImageHolderView implements CBPageAdapter.Holder<Map<String, Object>> {

    /**
     * Set by createView and read by UpdateUI and the loading listener, so a holder keeps only the
     * views of the last page it created.
     */
    private ImageView imageView;
    private ProgressBar loading_bar;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.render_type_default, null);

        imageView = (ImageView) view.findViewById(R.id.ad_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        loading_bar = (ProgressBar) view.findViewById(R.id.loading_bar);

        // The image stays hidden until onLoadingComplete receives a non-null bitmap, so until then
        // the page shows only the spinner.
        imageView.setVisibility(View.GONE);
        loading_bar.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void UpdateUI(final Context context, final int position, final Map<String, Object> data) {
        // A map without a "cover" entry makes toString throw NullPointerException here; the click
        // handler does the same for a missing "title" or "id".
        CommonUtil.displayImage(data.get("cover").toString(), imageView, new AnimateFirstDisplayListener());


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SystemWebActivity.class);
                intent.putExtra("title", data.get("title").toString());
                // The URL is the base string with the item id appended, so id 42 gives the base
                // followed by "42".
                intent.putExtra("url", API.getInstance().URL_GET_HOME_ADVERT_DETAIL + data.get("id").toString());
                context.startActivity(intent);
            }
        });
    }


    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Keeps the URIs already faded in, so the 500 ms fade runs only the first time a URI
         * completes on this listener.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap changes nothing, so the spinner stays visible.
            if (loadedImage != null) {
                // These two lines use the holder's fields; the local imageView declared below is
                // the view the loader passed in.
                imageView.setVisibility(View.VISIBLE);
                loading_bar.setVisibility(View.GONE);
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
