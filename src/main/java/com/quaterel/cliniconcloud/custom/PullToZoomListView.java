/*
 * A ListView whose first header stretches while the user drags down at the top of the list, then
 * shrinks back after release. onLayout captures the first child as the header once a header
 * exists, records its height, and caps the stretch at twice that height. onTouchEvent grows the
 * header by half the finger's downward travel and turns off the list and long-click meanwhile. On
 * ACTION_UP it starts Height2NormalTask, which steps the height back through progress updates and
 * then turns them on again. isAniming stops touches from resizing the header while that task runs.
 */
package com.quaterel.cliniconcloud.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 可拉伸放大头部的ListView
 *
 */
public class PullToZoomListView extends ListView {

    /**
     * listview的头部view
     */
    private View mHeadView;

    /**
     * listview滑动时上一次的Y坐标
     */
    private int mLastY;

    /**
     * 头部默认高度
     */
    private int mHeadViewInitHeight;

    /**
     * 头部拉伸的最大高度
     */
    private int mHeadViewMaxHeight;

    /**
     * true:listView已经处于顶部，可以放大
     */
    private boolean isOnTheTop;

    /**
     * 是否处于动画中
     */
    private volatile boolean isAniming;

    public PullToZoomListView(final Context context) {
        super(context);
    }

    public PullToZoomListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToZoomListView(final Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Cleared after the first layout that sees a header, so later layouts never re-read a
     * stretched height as the initial one.
     */
    private boolean once = true;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (once && this.getHeaderViewsCount() != 0) {
            // listView加载出来后
            mHeadView = this.getChildAt(0);
            mHeadViewInitHeight = mHeadView.getHeight();
            // Example: a 200 px header may grow to at most 400 px.
            mHeadViewMaxHeight = (int) (mHeadViewInitHeight * 2f);
            once = false;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (mHeadView != null) {
            final int action = ev.getAction();
            int y = (int) ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = y;
                    // 在触摸的时候判断头部是否处于顶部，处于顶部才进入下拉状态
                    isOnTheTop = mHeadView.getTop() == 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Measured from the previous event, not from ACTION_DOWN, because mLastY moves
                    // with every move event.
                    int deltaY = y - mLastY;
                    ViewGroup.LayoutParams params = mHeadView.getLayoutParams();// 得到头图的布局
                    if (isOnTheTop && deltaY > 0 && !isAniming) {// 下拉才放大
                        setEnabled(false);// 一定要暂时清除焦点，不然在拉伸过程中手指触摸会被条目认定为长按
                        setLongClickable(false);
                        // Example: a 30 px drag adds 15 px to the header.
                        deltaY = (int) (deltaY * 0.5);// 缩小拉伸速率
                        params.height += deltaY;
                        // The height is kept between the initial and maximum heights.
                        if (params.height > mHeadViewMaxHeight) {
                            params.height = mHeadViewMaxHeight;
                        }
                        if (params.height < mHeadViewInitHeight) {
                            params.height = mHeadViewInitHeight;
                        }
                        mHeadView.setLayoutParams(params);
                        mLastY = y;
                        // Consuming the move stops the list itself from scrolling during the
                        // stretch.
                        return true;
                    } else {
                        // Long-click stays off here. The shrink task's onPostExecute, or a lift
                        // with the header at its initial height, turns it back on.
                        setEnabled(true);
                        mLastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isAniming) {
                        if (mHeadView.getLayoutParams().height != mHeadViewInitHeight) {
                            // An AsyncTask instance can run only once, so each release creates a
                            // new one.
                            new Height2NormalTask().execute();// 抬起手指，开启任务使View的高度还原
                        } else {
                            // A pull too short to grow the header starts no shrink task, so the
                            // list and long-click that ACTION_MOVE turned off come back on here.
                            setEnabled(true);
                            setLongClickable(true);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 添加头部图片
     *
     * @param v      添加的头部视图
     * @param height listview头图默认的高度
     */
    public void addHeaderView(ImageView v, int height) {
        // height is given in dp and converted to pixels, e.g. 200 dp at a density of 2 becomes 400
        // px.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                height, getResources().getDisplayMetrics());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        v.setLayoutParams(lp);
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Resolves to ListView's one-argument addHeaderView, not to these overloads.
        this.addHeaderView(v);
    }

    public void addHeaderView(int resId, int height) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        addHeaderView(imageView, height);
    }

    public void addHeaderView(Drawable src, int height) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(src);
        addHeaderView(imageView, height);
    }

    public void addHeaderView(Bitmap bitmap, int height) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        addHeaderView(imageView, height);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mHeadView != null) {
            // Scroll positions above the top are reset to 0 whenever a header exists.
            if (getScrollY() < 0) {
                scrollTo(0, 0);
            }
        }
    }

    /**
     * 使HeadView缩小的任务
     */
    class Height2NormalTask extends AsyncTask<Void, Integer, Void> {

        /**
         * 延时1毫秒
         */
        private final int mInterval = 1;

        @Override
        protected Void doInBackground(Void... params) {
            // isAniming is volatile so the UI thread's touch handling sees this write from the
            // worker thread.
            isAniming = true;
            int height = mHeadView.getHeight();
            while (height > mHeadViewInitHeight) {
                // Three pixels about every millisecond: from 400 px down to a 200 px initial
                // height takes 67 steps, the last clamped to exactly 200.
                height -= 3;
                if (height < mHeadViewInitHeight) {
                    height = mHeadViewInitHeight;
                }
                try {
                    Thread.sleep(mInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Layout changes must run on the UI thread, so each height goes through
                // onProgressUpdate.
                publishProgress(height);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            ViewGroup.LayoutParams lp = mHeadView.getLayoutParams();
            lp.height = values[0];
            mHeadView.setLayoutParams(lp);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the last update, so the next release can start a new
            // task.
            isAniming = false;
            setEnabled(true);
            setLongClickable(true);
        }
    }
}
