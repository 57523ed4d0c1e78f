/*
 * Builds the loading views for search lists: a page controller that switches the search area among
 * loading, error and empty layouts, and a footer controller for loading more results. It follows
 * the same steps as MyLoadViewFactory, except that the empty page shows the search_no_data
 * picture. LoadViewHelper turns a failure into one message and shows it as a toast or on an error
 * page with retry; LoadMoreHelper moves one footer TextView among normal, loading, failed and
 * no-more states. init sets the fields that each helper's other methods read, so it has to come
 * first.
 */
package com.quaterel.cliniconcloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.mvc.ILoadViewFactory;
import com.shizhefei.view.vary.VaryViewHelper;
import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.custom.ServerException;

/**
 * @Description:搜索页面
 */

public class SearchLoadViewFactory implements ILoadViewFactory {

    @Override
    public ILoadMoreView madeLoadMoreView() {
        // A new helper per call, so the footers of different lists share no state.
        return new LoadMoreHelper();
    }

    @Override
    public ILoadView madeLoadView() {
        return new LoadViewHelper();
    }

    private class LoadViewHelper implements ILoadView {
        private View.OnClickListener onClickRefreshListener;
        private VaryViewHelper helper;
        /**
         * Application context, kept for string lookups and toasts so no activity is retained.
         */
        private Context context;

        @Override
        public void init(View switchView, View.OnClickListener onClickRefreshListener) {
            this.context = switchView.getContext().getApplicationContext();
            this.onClickRefreshListener = onClickRefreshListener;
            this.helper = new VaryViewHelper(switchView);
        }

        @Override
        public void restore() {
            helper.restoreView();
        }

        @Override
        public void showLoading() {
            // Loading text comes from R.string.loading, set into the load_ing layout's textView1.
            View view = helper.inflate(R.layout.load_ing);
            ((TextView) view.findViewById(R.id.textView1)).setText(R.string.loading);
            helper.showLayout(view);
        }

        @Override
        public void tipFail(Exception e) {
            // The order of checks matters: a NullPointerException is reported as a request-data
            // error before anything else is tried, a ServerException shows its code, and other
            // failures get a network message.
            StringBuffer sb = new StringBuffer();

            if (e instanceof NullPointerException) {
                sb.append(context.getString(R.string.request_data_exception));
            } else if (e instanceof ServerException) {
                // The code is appended directly, without a string resource.
                sb.append(((ServerException) e).getCode());
            } else {
                // Any other exception's cause, or the exception itself when it has none, decides by
                // its text between the timeout and general failure messages.
                if ((e.getCause() != null ? e.getCause() : e).toString().indexOf("ConnectTimeoutException")!=-1){
                    sb.append(context.getString(R.string.Network_connection_timeout));
                } else {
                    sb.append(context.getString(R.string.Network_load_failure));
                }
            }

            Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showFail(Exception e) {
            // Same message rules as tipFail; keep the two in step.
            StringBuffer sb = new StringBuffer();

            if (e instanceof NullPointerException) {
                sb.append(context.getString(R.string.request_data_exception));
            } else if (e instanceof ServerException) {
                sb.append(((ServerException) e).getCode());
            } else {
                // For example, a wrapper whose cause's text contains ConnectTimeoutException
                // yields the timeout message, and an exception with no cause whose text lacks it
                // yields the load-failure message.
                if ((e.getCause() != null ? e.getCause() : e).toString().indexOf("ConnectTimeoutException")!=-1){
                    sb.append(context.getString(R.string.Network_connection_timeout));
                } else {
                    sb.append(context.getString(R.string.Network_load_failure));
                }
            }

            View view = helper.inflate(R.layout.load_error);
            TextView textView = (TextView) view.findViewById(R.id.textView1);
            textView.setText(sb.toString());
            Button button = (Button) view.findViewById(R.id.button1);
            button.setText(R.string.retry);
            // Retry taps call the refresh listener that init stored.
            button.setOnClickListener(onClickRefreshListener);
            helper.showLayout(view);
        }

        @Override
        public void showEmpty() {
            View view = helper.inflate(R.layout.load_empty);
            TextView textView = (TextView) view.findViewById(R.id.textView1);
            // The search no-data picture becomes the text view's background, and the hidden button
            // leaves the empty page with no retry.
            textView.setBackgroundResource(R.drawable.search_no_data);
            Button button = (Button) view.findViewById(R.id.button1);
            button.setVisibility(View.GONE);
            helper.showLayout(view);
        }
    }

    private class LoadMoreHelper implements ILoadMoreView {
        protected View.OnClickListener onClickRefreshListener;
        protected TextView footView;

        FootViewAdder footViewHolder;

        @Override
        public void init(FootViewAdder footViewHolder, View.OnClickListener onClickRefreshListener) {
            this.footViewHolder = footViewHolder;
            // The footer layout goes in through the adder, and its btn_checkmore TextView is the
            // one view every state changes.
            ViewGroup footView = (ViewGroup) footViewHolder.addFootView(R.layout.layout_listview_foot);
            this.footView = (TextView) footView.findViewById(R.id.btn_checkmore);
            this.onClickRefreshListener = onClickRefreshListener;
            // The footer begins in the normal state.
            showNormal();
        }

        @Override
        public void showNormal() {
            footView.setText(R.string.click_to_load_more);
            // The normal state keeps the footer invisible yet laid out, reserving its height.
            footView.setVisibility(View.INVISIBLE);
            footView.setOnClickListener(onClickRefreshListener);

        }

        @Override
        public void showLoading() {
            footView.setText(R.string.Being_loaded_in);
            footView.setVisibility(View.VISIBLE);
            // No listener while loading, so repeated taps can't start more loads.
            footView.setOnClickListener(null);
        }

        @Override
        public void showFail(Exception e) {
            footView.setText(R.string.load_failed_click_reload);
            footView.setVisibility(View.VISIBLE);
            // The failure state is visible and tappable, retrying through the refresh listener.
            footView.setOnClickListener(onClickRefreshListener);
        }

        @Override
        public void showNomore() {
            // GONE drops the footer from layout when no results remain.
            footView.setVisibility(View.GONE);
            footView.setOnClickListener(null);
        }

    }

}
