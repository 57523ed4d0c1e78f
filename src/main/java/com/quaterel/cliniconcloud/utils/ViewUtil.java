/*
 * Sets up an activity's shared header bar and common input widgets by looking views up under fixed
 * resource ids and casting them. The layout must contain those ids, or the lookup returns null and
 * the next call throws NullPointerException; only smoothToTop checks for null. playHeadProgressBar
 * and stopHeadProgressBar work as a pair: the first shows a loading HUD and a tap-absorbing
 * overlay, and the second removes both and scrolls the main scroll view to the top. The other
 * helpers set header text and buttons, hide the soft keyboard, and show clear or show-password
 * buttons only while their field holds text.
 */
package com.quaterel.cliniconcloud.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.custom.OverScrollView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import info.qualetro.simplehud.SimpleHUD;

public class ViewUtil {

    public static void playHeadProgressBar(final Activity activity) {
        SmoothProgressBar smoothProgressBar = (SmoothProgressBar) activity.findViewById(R.id.head_progressbar);
        smoothProgressBar.setIndeterminate(true);
        // The bar is started but set to GONE, so the SimpleHUD message is the only visible
        // indicator until stopHeadProgressBar undoes each step.
        smoothProgressBar.progressiveStart();
        smoothProgressBar.setVisibility(View.GONE);
        SimpleHUD.showLoadingMessage(activity, activity.getString(R.string.loading), true);
        TextView tv = (TextView) activity.findViewById(R.id.head_layout_bottom);
        tv.setVisibility(View.VISIBLE);
        // Even an empty listener makes the overlay clickable, so it consumes taps that would
        // otherwise reach the views beneath it while loading.
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    public static void stopHeadProgressBar(Activity activity) {
        SmoothProgressBar smoothProgressBar = (SmoothProgressBar) activity.findViewById(R.id.head_progressbar);
        smoothProgressBar.progressiveStop();
        smoothProgressBar.setVisibility(View.GONE);
        SimpleHUD.dismiss();
        activity.findViewById(R.id.head_layout_bottom).setVisibility(View.GONE);

        // Scrolls back to the top once loading ends; layouts without main_overScrollView are left
        // as they are.
        smoothToTop(activity);
    }

    public static void setHead(View view, String head) {
        // Unlike the Activity overload, this one does not change the title's visibility.
        TextView tv = (TextView) view.findViewById(R.id.head_center);
        tv.setText(head);
    }

    public static void setHead(Activity activity, String head) {
        TextView tv = (TextView) activity.findViewById(R.id.head_center);
        tv.setText(head);
        activity.findViewById(R.id.head_center).setVisibility(View.VISIBLE);
    }

    public static TextView setBackBtn(final Activity activity) {
        TextView tv = (TextView) activity.findViewById(R.id.head_left);
        tv.setVisibility(View.VISIBLE);
        // Tapping the left header view finishes the activity that was passed in.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return tv;
    }

    public static TextView setBackBtn(final Activity activity, int resId) {
        TextView tv = (TextView) activity.findViewById(R.id.head_left);
        tv.setVisibility(View.VISIBLE);
        tv.setTextColor(activity.getResources().getColor(R.color.white));
        Drawable drawable = activity.getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return tv;
    }

    public static ImageView setRightBtn(View view, int resId, OnClickListener listener) {
        ImageView rightBtn = (ImageView) view.findViewById(R.id.head_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(resId);
        rightBtn.setOnClickListener(listener);
        return rightBtn;
    }

    public static ImageView setRightBtn(Activity activity, int resId, OnClickListener listener) {
        ImageView rightBtn = (ImageView) activity.findViewById(R.id.head_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(resId);
        rightBtn.setOnClickListener(listener);
        return rightBtn;
    }

    public static TextView setRightText(View view, String text, OnClickListener listener) {
        TextView tv = (TextView) view.findViewById(R.id.head_right_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
        tv.setOnClickListener(listener);
        return tv;
    }

    public static TextView setRightText(Activity activity, String text, OnClickListener listener) {
        TextView tv = (TextView) activity.findViewById(R.id.head_right_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
        tv.setOnClickListener(listener);
        return tv;
    }

    public static int getRightTextId() {
        // Exposes the id that setRightText looks up.
        return R.id.head_right_text;
    }

    public static void colseSoftInput(final Activity activity, int id) {
        View view = activity.findViewById(id);
        // Replaces any click listener already on that view; each tap hides the keyboard using the
        // tapped view's window token.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    public static void colseSoftInput(final Activity activity, View view) {
        // Hides the keyboard at once instead of waiting for a click.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void setEditTextDeleteListener(Activity activity, int editResId, int closeResId) {
        final EditText editView = (EditText)activity.findViewById(editResId);
        final View closeView = activity.findViewById(closeResId);
        // The clear button starts hidden even if the field already has text, and reappears only on
        // the next text change.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which hides the
                // button again.
                editView.setText("");
            }
        });
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    closeView.setVisibility(View.GONE);
                } else {
                    closeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static void setShowPwdTextListener(Activity activity, int pwdEditResId, int visibleResId) {
        final EditText pwdEditView = (EditText)activity.findViewById(pwdEditResId);
        final View visibleView = activity.findViewById(visibleResId);
        visibleView.setVisibility(View.GONE);
        visibleView.setOnClickListener(new OnClickListener() {
            // Each listener keeps its own state, starting false, so the first tap reveals the
            // password.
            Boolean isShowPwd = false;
            @Override
            public void onClick(View v) {
                isShowPwd = !isShowPwd;
                if (isShowPwd) {
                    pwdEditView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    v.setBackgroundResource(R.drawable.icon_login_visible_press);
                } else {
                    pwdEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    v.setBackgroundResource(R.drawable.icon_login_visible_normal);
                }
                // Moves the cursor to the end of the text after the transformation method is
                // swapped.
                pwdEditView.setSelection(pwdEditView.getText().toString().length());
            }
        });
        pwdEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Like the clear button, the visibility toggle shows only while the field holds
                // text.
                if (s.length() == 0) {
                    visibleView.setVisibility(View.GONE);
                } else {
                    visibleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static void smoothToTop(Activity activity){
    	OverScrollView scrollView = (OverScrollView) activity.findViewById(R.id.main_overScrollView);
    	// Without main_overScrollView in the layout, nothing happens instead of an exception.
    	if(scrollView != null){
    		scrollView.smoothScrollToTop();
    	}
    }
}
