/*
 * Gives the list-loading library two view controllers: one swaps a whole content area among
 * loading, error and empty layouts, the other drives a load-more footer. LoadViewHelper wraps the
 * switched view in a VaryViewHelper and turns a failure into one message, shown as a toast by
 * tipFail or as an error page with a retry button by showFail. LoadMoreHelper keeps one footer
 * TextView and changes its text, visibility and click listener by state. In each helper init must
 * run before any other method, since it sets the fields the others read.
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

public class MyLoadViewFactory implements ILoadViewFactory {

    /**
     * Each call builds a fresh helper, so every list gets its own footer state.
     */
    @Override
    public ILoadMoreView madeLoadMoreView() {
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
         * The application context, used for string lookups and toasts so no activity is held.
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
            // The loading page sets R.string.loading into the load_ing layout's textView1 before
            // showing it.
            View view = helper.inflate(R.layout.load_ing);
            ((TextView) view.findViewById(R.id.textView1)).setText(R.string.loading);
            helper.showLayout(view);
        }

        @Override
        public void tipFail(Exception e) {
            // Checks run in order and the first match wins: a NullPointerException gives the
            // request-data message, a ServerException its code, anything else a network message.
            // For example, an exception whose cause's text contains ConnectTimeoutException gives
            // the timeout text, while one with no cause whose text lacks it gives the load-failure
            // text.
            StringBuffer sb = new StringBuffer();

            if (e instanceof NullPointerException) {
                sb.append(context.getString(R.string.request_data_exception));
            } else if (e instanceof ServerException) {
                // Whatever getCode returns is appended as is, not mapped to a string resource.
                sb.append(((ServerException) e).getCode());
            } else {
                // Any other exception's cause, or the exception itself when it has none, is
                // searched for the class name ConnectTimeoutException to choose the timeout message
                // over the general failure message.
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
            // Builds the message by the same rules as tipFail, so a change to one must be made in
            // the other.
            StringBuffer sb = new StringBuffer();

            if (e instanceof NullPointerException) {
                sb.append(context.getString(R.string.request_data_exception));
            } else if (e instanceof ServerException) {
                sb.append(((ServerException) e).getCode());
            } else {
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
            // The retry button reuses the refresh listener passed to init, so a tap repeats the
            // load.
            button.setOnClickListener(onClickRefreshListener);
            helper.showLayout(view);
        }

        @Override
        public void showEmpty() {
            View view = helper.inflate(R.layout.load_empty);
            TextView textView = (TextView) view.findViewById(R.id.textView1);
            // The empty page sets the no-data picture as the text view's background and hides the
            // button, offering no retry.
            textView.setBackgroundResource(R.drawable.bg_no_data);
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
            // The footer layout is added through the adder, and its btn_checkmore TextView is the
            // one view every state method changes.
            ViewGroup footView = (ViewGroup) footViewHolder.addFootView(R.layout.layout_listview_foot);
            this.footView = (TextView) footView.findViewById(R.id.btn_checkmore);
            this.onClickRefreshListener = onClickRefreshListener;
            // The footer starts in the normal state.
            showNormal();
        }

        @Override
        public void showNormal() {
            footView.setText(R.string.click_to_load_more);
            // In the normal state the footer is hidden but still laid out, keeping its height
            // below the list.
            footView.setVisibility(View.INVISIBLE);
            footView.setOnClickListener(onClickRefreshListener);

        }

        @Override
        public void showLoading() {
            footView.setText(R.string.Being_loaded_in);
            footView.setVisibility(View.VISIBLE);
            // Clearing the listener while loading stops a tap from starting a second load.
            footView.setOnClickListener(null);
        }

        @Override
        public void showFail(Exception e) {
            footView.setText(R.string.load_failed_click_reload);
            footView.setVisibility(View.VISIBLE);
            // After a failure the footer shows a reload prompt, and a tap calls the refresh
            // listener again.
            footView.setOnClickListener(onClickRefreshListener);
        }

        @Override
        public void showNomore() {
            // GONE removes the footer from layout once nothing more is left to load.
            footView.setVisibility(View.GONE);
            footView.setOnClickListener(null);
        }

    }

}
