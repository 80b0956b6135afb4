/*
 * Phone-number login screen that also offers WeChat, QQ and Weibo sign-in. The login button sends
 * the trimmed phone and code through PhoneLoginTask and closes the page on success. The
 * third-party buttons go through a ThirdPartyLoginHelper created in onCreate, and results from
 * started activities are passed to that helper.
 */
package com.welvodor.breader.commonlib.view.loginRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.ThirdPartyLoginHelper;
import com.welvodor.breader.commonlib.request.login.PhoneLoginTask;

/**
 * 手机号登录（也用于绑定手机号）
 */
public class BKLoginActivity extends BKBaseFragmentActivity {

    private EditText phoneView;
    private EditText codeView;
    private ThirdPartyLoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_login_activity);
        // These ids must exist in bk_login_activity, or the click wiring below throws
        // NullPointerException.
        phoneView = (EditText) findViewById(R.id.login_phone_et);
        codeView = (EditText) findViewById(R.id.login_code_et);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // 第三方登录：微信、QQ、微博，登录成功后关闭本页
        loginHelper = new ThirdPartyLoginHelper(this, new ThirdPartyLoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess(int authType) {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        findViewById(R.id.login_wechat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHelper.loginWithWechat();
            }
        });
        findViewById(R.id.login_qq_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ and Weibo are given the activity again, unlike WeChat.
                loginHelper.loginWithQQ(BKLoginActivity.this);
            }
        });
        findViewById(R.id.login_weibo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHelper.loginWithWeibo(BKLoginActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on. Request codes are not checked here.
        loginHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void login() {
        // Trimming strips surrounding spaces. Empty fields are not checked here and are passed as
        // empty strings.
        new PhoneLoginTask(this, phoneView.getText().toString().trim(), codeView.getText().toString().trim(),
                new AdStubCallback() {
                    @Override
                    public void success(Object data) {
                        // Success closes the page; data is not used.
                        finish();
                    }

                    @Override
                    public void fail(String message) {
                        // The page stays open after a failure, so the user can try again.
                        LogUtil.showToast(message, false);
                    }
                });
    }
}
