/*
 * Receives what the WeChat SDK delivers: onCreate passes the intent to the SDK, which calls onReq
 * or onResp, and the page finishes itself when the SDK does not handle the intent. A successful
 * auth response starts binding with the returned code through a new ThirdPartyLoginHelper, whose
 * outcome is passed on to the callback stored in ThirdPartyLoginHelper.loginCallback before the
 * page closes; any other response is reported to it as a cancel.
 */
package com.welvodor.breader.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.welvodor.breader.commonlib.external.ThirdPartyLoginHelper;
import com.welvodor.breader.commonlib.external.UserSession;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页：微信把授权结果（SendAuth.Resp）投递到这里，授权码交给登录流程，结果回报给
 * ThirdPartyLoginHelper.loginCallback（发起微信登录的页面）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, UserSession.getWechatAppId(), false);
        // When handleIntent returns false no SDK callback will come to finish the page, so it
        // finishes here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not served; the page simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Read once on entry, so both the success and the cancel path report to the callback that
        // was set when the response arrived.
        final ThirdPartyLoginHelper.LoginCallback callback = ThirdPartyLoginHelper.loginCallback;
        // Responses of other types and failed auth both fall through to the cancel path below.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // 已绑定其他手机号时的确认框显示在本页，登录结束后再关闭
            new ThirdPartyLoginHelper(this, new ThirdPartyLoginHelper.LoginCallback() {
                @Override
                public void onLoginSuccess(int authType) {
                    if (callback != null) {
                        callback.onLoginSuccess(authType);
                    }
                    finish();
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    finish();
                }
            }).bindThirdParty(this, 0, ((SendAuth.Resp) resp).code);
            return;
        }
        // 用户拒绝或取消授权
        if (callback != null) {
            callback.onCancel();
        }
        finish();
    }
}
