/*
 * Screen for recovering a password by email. initView shows the layout with its title and back
 * button, and initListener calls ViewUtil.colseSoftInput with the main layout id. onClick handles
 * three buttons: clear trims the last character of the name field, the eye button flips isShowPwd
 * and swaps the password field's transformation, and submit only shows a toast with the login
 * string.
 */
package com.quaterel.cliniconcloud.activity.user;

import android.annotation.SuppressLint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaterel.cliniconcloud.R;
import com.quaterel.cliniconcloud.base.BaseSwipeBackActivity;
import com.quaterel.cliniconcloud.utils.ViewUtil;

@SuppressLint("ShowToast")
public class FindPwdEmailActivity extends BaseSwipeBackActivity {

    EditText nameText, pwdText;
    ImageView visibleView, cancelView;
    TextView submitText;
    /**
     * Starts false, so the password field begins masked; each press of the eye button inverts it.
     */
    boolean isShowPwd = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_pwd_email);
        ViewUtil.setHead(this, getString(R.string.email_retrieve_password));
        ViewUtil.setBackBtn(this);
    }

    @Override
    protected void initListener() {
        ViewUtil.colseSoftInput(FindPwdEmailActivity.this, R.id.find_em_main_layout);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_text_name_cancel:
                String name = nameText.getText().toString();
                // Empty text is left alone; otherwise one character is removed, e.g. "abc" becomes
                // "ab", and the cursor moves to the end.
                if (name.length() > 0) {
                    nameText.setText(name.substring(0, name.length() - 1));
                    nameText.requestFocus();
                    nameText.setSelection(nameText.getText().length());
                }
                break;
            case R.id.login_text_name_visible:
                isShowPwd = isShowPwd ? false : true;
                if (isShowPwd) {
                    // HideReturnsTransformationMethod shows the characters in the clear;
                    // PasswordTransformationMethod masks them again.
                    pwdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.login_text_submit:
                Toast.makeText(this, R.string.login, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
