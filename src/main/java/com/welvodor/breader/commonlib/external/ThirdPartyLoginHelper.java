/*
 * Drives login through WeChat, QQ and Weibo and binds the resulting account to the app's user.
 * Each login method records the platform in authType (0 WeChat, 1 QQ, 2 Weibo), and
 * onActivityResult uses it to pass the activity result to the matching SDK. QQ and Weibo tokens
 * then go to bindThirdParty, which runs a bind request. If the server reports a phone already
 * bound, two confirmation dialogs must both be accepted before the request is retried as a rebind.
 * Successful binds and unbinds update that platform's flag in the stored UserInfo and post a
 * UserInfoUpdateEvent.
 */
package com.welvodor.breader.commonlib.external;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.colossus.common.util.LogUtil;
import com.colossus.common.view.dialog.CustomTextViewDialog;
import com.welvodor.breader.commonlib.R;
import com.welvodor.breader.commonlib.event.UserInfoUpdateEvent;
import com.welvodor.breader.commonlib.model.UserInfo;
import com.welvodor.breader.commonlib.request.login.ThirdLoginTask;
import com.welvodor.breader.commonlib.request.account.UnbindTask;
import com.welvodor.breader.commonlib.router.Router;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ThirdPartyLoginHelper {

    private Tencent tencent;
    private IWXAPI wxApi;
    /**
     * Platform code of the most recent login attempt; it stays -1 until one starts, and while it
     * is -1 onActivityResult forwards nothing.
     */
    private int authType = -1;
    private SsoHandler ssoHandler;
    private LoginCallback callback;
    /**
     * Weak so the helper does not keep the activity alive; once the activity is gone, the QQ
     * listener drops the result without calling any callback.
     */
    private WeakReference<Activity> activityRef;
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The QQ response is cast to a JSONObject; a missing access_token becomes an empty
            // string, which is still sent to the bind request.
            JSONObject res = (JSONObject) response;
            String accessToken = res.optString("access_token");
            bindThirdParty(activity, 1, accessToken);
        }

        @Override
        public void onError(UiError error) {
            // SDK errors reach the caller the same way as a user cancel.
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }
    };

    /**
     * Static so code outside this instance can reach the callback of a WeChat login, whose result
     * onActivityResult here does not handle; loginWithWechat overwrites it on every call, and
     * nothing here clears it.
     */
    public static LoginCallback loginCallback;

    /**
     * Receives the outcome: onLoginSuccess gets the platform code after a successful bind, and
     * onCancel covers user cancels, QQ SDK errors, failed bind requests and declined dialogs.
     */
    public interface LoginCallback {
        void onLoginSuccess(int authType);

        void onCancel();
    }

    public ThirdPartyLoginHelper(Activity activity, LoginCallback callback) {
        this.callback = callback;
        activityRef = new WeakReference<>(activity);

        initSdks(activity);
    }

    /**
     * Creates and registers the WeChat API, installs the Weibo SDK with an SSO handler bound to
     * the given activity, and creates the QQ instance; calling it again replaces all three.
     */
    public void initSdks(Activity activity) {
        // 微信
        String appId = UserSession.getWechatAppId();
        wxApi = WXAPIFactory.createWXAPI(activity, appId, true);
        wxApi.registerApp(appId);
        // 微博
        String weiboAppKey = UserSession.getWeiboAppKey();
        WbSdk.install(activity, new AuthInfo(activity, weiboAppKey, "http://api.bookapp.example/callback/weibo", ""));
        ssoHandler = new SsoHandler(activity);
        // QQ
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * 微博登录
     */
    public void loginWithWeibo(final Activity activity) {
        // Set before authorize so that onActivityResult sends the Weibo SSO result to ssoHandler.
        authType = 2;
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken oauth2AccessToken) {
                String accessToken = oauth2AccessToken.getToken();
                // The Weibo token goes through the same bind path as QQ, with platform code 2.
                bindThirdParty(activity, 2, accessToken);
            }

            @Override
            public void cancel() {
                // 取消回调
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                // On failure, the SDK's message, when there is one, is only shown as a toast.
                if (wbConnectErrorMessage != null) {
                    LogUtil.showToast(wbConnectErrorMessage.getErrorMessage(), false);
                }
            }
        });
    }

    /**
     * 微信登录
     */
    public void loginWithWechat() {
        // Assigned before the install check, so the static callback is replaced even when no
        // request is sent.
        loginCallback = callback;
        authType = 0;
        // Without the client installed, no request is sent and the caller gets no callback.
        if (!wxApi.isWXAppInstalled()) {
            LogUtil.showToast("请先安装微信客户端", false);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_breader_login";
        wxApi.sendReq(req);
    }

    /**
     * QQ登录
     */
    public void loginWithQQ(final Activity activity) {
        // Set even when the session is already valid, so onActivityResult keeps sending results to
        // the QQ listener.
        authType = 1;
        // Login starts only when tencent.isSessionValid() returns false. Otherwise nothing happens
        // and no callback fires.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", qqListener);
        }
    }

    /**
     * 绑定第三方账号
     */
    public void bindThirdParty(final Activity activity, final int authType, final String accessToken) {
        // Entry point for a first bind attempt; a rebind comes only from the second confirmation
        // dialog in confirmRebind.
        requestBind(activity, authType, accessToken, false);
    }

    /**
     * isRebind separates the first request from the retry that follows the user's confirmation; it
     * decides whether a bind-required reply opens the dialogs or ends in onCancel.
     */
    private void requestBind(final Activity activity, int authType, final String accessToken, boolean isRebind) {
        new ThirdLoginTask(activity, authType, accessToken, isRebind, new ThirdLoginTask.ThirdLoginListener() {
            @Override
            public void success(Object response) {
                if (callback != null) {
                    // The caller is notified before the stored flag changes, so a handler that
                    // reads UserInfo at this point still sees the old bind state.
                    callback.onLoginSuccess(authType);
                }
                updateBindState(authType, true);
            }

            @Override
            public void onBindRequired(String boundPhoneNumb) {
                // A second bind-required reply after a confirmed rebind ends the flow, so the
                // dialogs do not loop.
                if (isRebind) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                // The message names the platform through platformName and shows the phone number
                // that the server reports as already bound.
                String msg = activity.getString(R.string.phone_already_binded_msg1, platformName(authType), boundPhoneNumb);
                final CustomTextViewDialog dialog = new CustomTextViewDialog(activity);
                dialog.setMessage(msg);
                // Not cancelable, so the dialog closes only through its two buttons; each one
                // leads to a callback or to the next dialog.
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.phone_already_binded_confirm1,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                // Opens the second confirmation; the rebind request is sent only
                                // if that dialog is accepted as well.
                                confirmRebind(activity, authType, boundPhoneNumb, accessToken);
                                dialog.dismiss();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                dialog.setNegativeButton(R.string.phone_already_binded_cancel1,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                if (callback != null) {
                                    callback.onCancel();
                                }
                                dialog.dismiss();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                dialog.show();

            }

            @Override
            public void fail(String msg) {
                LogUtil.showToast(msg, false);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Second confirmation step: the positive button resends the bind with isRebind true, and the
     * negative button reports onCancel.
     */
    private void confirmRebind(final Activity activity, final int authType, String boundPhoneNumb, final String accessToken) {
        String msg = activity.getString(R.string.phone_already_binded_msg2, platformName(authType), boundPhoneNumb);
        final CustomTextViewDialog dialog = new CustomTextViewDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.phone_already_binded_confirm2,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);

                        requestBind(activity, authType, accessToken, true);
                        dialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        dialog.setNegativeButton(R.string.phone_already_binded_cancel1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);

                        if (callback != null) {
                            callback.onCancel();
                        }
                        dialog.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        dialog.show();
    }

    /**
     * 解绑
     */
    public void requestUnbind(Activity activity, final int authType) {
        // Unbinding does not report through LoginCallback; its results appear as a toast, a stored
        // flag change, or a move to phone binding.
        new UnbindTask(activity, authType, new UnbindTask.UnbindListener() {
            @Override
            public void success(Object response) {
                updateBindState(authType, false);
            }

            @Override
            public void onUnbindRequired(String message) {
                LogUtil.showToast(message, false);
                Router.navigateToBindPhone();
            }

            @Override
            public void fail(String msg) {
                LogUtil.showToast(msg, false);
            }
        });
    }

    /**
     * Must be called from the hosting activity's onActivityResult, and authType picks the SDK. For
     * example, after loginWithQQ (authType 1) the data goes to the QQ listener, while after a
     * WeChat login (0) nothing is forwarded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authType == 2 && ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // 按当前授权方式把结果交给对应的SDK
        if (authType == 1) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Reads the cached or stored UserInfo, changes only the flag for the given platform, then
     * saves it and posts UserInfoUpdateEvent; an unknown code still saves and posts without
     * changing any flag.
     */
    private void updateBindState(int authType, boolean state) {
        UserInfo userInfo = UserInfoStore.getInstance().getUserInfo();
        if (authType == 0) {
            userInfo.setBindWechat(state);
        }
        if (authType == 2) {
            userInfo.setBindWb(state);
        }
        if (authType == 1) {
            userInfo.setBindQQ(state);
        }
        UserInfoStore.getInstance().saveUserInfo(userInfo);
        EventBus.getDefault().post(new UserInfoUpdateEvent());
    }

    /**
     * Display name used in the dialog text: 0 gives WeChat, 1 gives QQ, 2 gives Weibo, and any
     * other code gives an empty string.
     */
    private String platformName (int authType) {
        if (authType == 0) {
            return "微信";
        }
        if (authType == 1) {
            return "QQ";
        }
        if (authType == 2) {
            return "微博";
        }
        return "";
    }
}
