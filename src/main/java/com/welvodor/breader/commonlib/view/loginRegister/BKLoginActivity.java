package com.welvodor.breader.commonlib.view.loginRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.LogUtil;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.external.BKBaseFragmentActivity;
import com.welvodor.breader.commonlib.request.login.PhoneLoginTask;

/**
 * 手机号登录（也用于绑定手机号）
 */
public class BKLoginActivity extends BKBaseFragmentActivity {

    private EditText phoneView;
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bk_login_activity);
        phoneView = (EditText) findViewById(R.id.login_phone_et);
        codeView = (EditText) findViewById(R.id.login_code_et);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        new PhoneLoginTask(this, phoneView.getText().toString().trim(), codeView.getText().toString().trim(),
                new AdStubCallback() {
                    @Override
                    public void success(Object data) {
                        finish();
                    }

                    @Override
                    public void fail(String message) {
                        LogUtil.showToast(message, false);
                    }
                });
    }
}
