/*
 * Adapts a channel game SDK to the union plugin base class: login, payment, role reporting, logout
 * and exit are forwarded to GameSDK.defaultSDK(), and its callbacks become the base class's notify
 * calls. The SDK is initialized lazily. Each login first goes through initChannelSDK, which tracks
 * progress in mSDKInitState and keeps one pending chain listener that the init callback fires to
 * start the real channel login. A channel login success is not final: its member id and token are
 * checked with tokenVerify on a worker thread before the user is stored and success is reported.
 * Logouts started by the game or inside the SDK go to the game's logout listener, or else the app
 * is restarted; lifecycle hooks only log.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.params.PayParams;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;
import com.elbeto.sdk.union.bridge.AbsSDKPlugin;
import com.elbeto.sdk.union.bridge.UserInfo;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 渠道SDK
 * </pre>
 */
public class G3733SDKPlugin extends AbsSDKPlugin {

    /**
     * UN_INIT and INIT_FAIL both lead to a fresh init attempt, INIT_ING means an init callback is
     * still pending, and INIT_SUCCESS skips init entirely.
     */
    public enum SDKInitState {
        UN_INIT, INIT_ING, INIT_SUCCESS, INIT_FAIL
    }

    /**
     * Set to INIT_ING just before GameSDK init is called, and to INIT_SUCCESS or INIT_FAIL only
     * from mOnInitListener.
     */
    private SDKInitState mSDKInitState = SDKInitState.UN_INIT;
    /**
     * Holds only the listener from the latest initChannelSDK call, so a second login made while
     * init is pending replaces the first one, and only the newer one runs when init completes.
     */
    private OnEventChainListener mOnLoginEventChainListener;

    private final OnInitListener mOnInitListener = new OnInitListener() {

        @Override
        public void initSuccess() {
            debug("渠道SDK初始化成功");
            // The logout notify listener is registered only after init succeeds, so in-SDK logouts
            // reach mOnLogoutNotifyListener only from then on.
            GameSDK.defaultSDK().registerOnLogoutNotifyListener(mOnLogoutNotifyListener);//注册退出通知
            mSDKInitState = SDKInitState.INIT_SUCCESS;
            if (mOnLoginEventChainListener != null) {
                // Continues a waiting login chain; if no login is waiting, the success is only
                // recorded in the state.
                mOnLoginEventChainListener.onExecute(true, "渠道SDK初始化成功。");
            }
        }

        @Override
        public void initFailure(String msg) {
            debug("渠道SDK初始化失败->msg:" + msg);
            // INIT_FAIL lets the next login call retry init instead of waiting forever.
            mSDKInitState = SDKInitState.INIT_FAIL;
            if (mOnLoginEventChainListener != null) {
                mOnLoginEventChainListener.onExecute(false, "渠道SDK初始化失败。");
            }
        }
    };

    private final OnLoginListener mOnLoginListener = new OnLoginListener() {

        @Override
        public void loginSuccess(LoginCallback callback) {
            String mem_id = callback.mem_id;
            String user_token = callback.user_token;
            debug("渠道SDK登录成功->mem_id:" + mem_id);
            // The SDK's result is not passed on as it is; tokenCheck verifies mem_id and
            // user_token, and only its outcome reaches the game.
            tokenCheck(mem_id, user_token);
        }

        @Override
        public void loginError(String msg) {
            debug("渠道SDK登录失败->msg:" + msg);
            // Errors and cancels both become login failures, told apart only by the message text.
            notifyLoginFailed("[渠道]登录失败:" + msg);
        }

        @Override
        public void loginCancel() {
            debug("渠道SDK登录取消");
            notifyLoginFailed("[渠道]登录取消");
        }
    };

    private final OnLogoutNotifyListener mOnLogoutNotifyListener = new OnLogoutNotifyListener() {
        @Override
        public void onLogout() {
            debug("渠道SDK内退出登录通知");
            // The stored user is cleared only when one is set.
            if (isLogin()) {
                setCurrentUser(null);
            }
            // The game's logout listener is tried first; without one, the app is restarted from
            // the current activity, and if there is no activity, only a message is shown.
            if (getOnSdkLogoutListener() != null) {
                debug("渠道SDK内退出登录通知->通知游戏登出");
                getOnSdkLogoutListener().onLogout(null);
            } else {
                if (getCurrentActivity() != null) {
                    debug("渠道SDK内退出登录通知，即将重启应用->getOnSdkLogoutListener() is null");
                    restartApp(getCurrentActivity());
                } else {
                    debug("渠道SDK内退出登录通知->getOnSdkLogoutListener() is null");
                    showMsg("[渠道]SDK内退出登录回调->游戏未设置登出监听");
                }
            }
        }
    };

    public G3733SDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {
        debug("onApplicationCreate");
    }

    @Override
    public void onUSDKInit() {
        debug("onUSDKInit");
    }

    @Override
    public void onCreate(Activity activity) {
        debug("onCreate");
    }

    @Override
    public void onResume(Activity activity) {
        debug("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        debug("onPause");
    }

    @Override
    public void onStop(Activity activity) {
        debug("onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        debug("onDestroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        debug("onActivityResult");
    }

    @Override
    public void onReportRoleInfo(RoleInfo roleInfo) {
        debug("onReportRoleInfo");
        // A null roleInfo is ignored inside reportRoleInfo.
        reportRoleInfo(roleInfo);
    }

    @Override
    public void login(final Activity activity) {
        debug("login");
        // Every login goes through the init chain; this callback runs at once when already
        // initialized, or later from mOnInitListener.
        initChannelSDK(activity, new OnEventChainListener() {
            @Override
            public void onExecute(boolean isSuccess, String errorMsg) {
                if (isSuccess) {
                    GameSDK.defaultSDK().login(activity, mOnLoginListener);
                } else {
                    notifyLoginFailed(errorMsg);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        debug("logout");
        // After the channel logout, the same listener-or-restart fallback as the in-SDK
        // notification is used, but here it restarts with the given activity and does not clear
        // the current user.
        GameSDK.defaultSDK().logout();
        if (getOnSdkLogoutListener() != null) {
            debug("渠道SDK退出登录->通知游戏登出");
            getOnSdkLogoutListener().onLogout(null);
        } else {
            debug("渠道SDK退出登录，即将重启应用->getOnSdkLogoutListener() is null");
            restartApp(activity);
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        debug("pay");
        String serverPayData = payInfo.getServerPayData();
        // Null or empty server pay data fails the payment at once, without calling the SDK.
        if (TextUtils.isEmpty(serverPayData)) {
            notifyPayFailed("server pay data is null");
            return;
        }
        debug("serverPayData=" + serverPayData);
        try {
            JSONObject job = new JSONObject(serverPayData);
            // A missing "money" gives "0"; a non-numeric value such as "abc" makes
            // Double.parseDouble throw NumberFormatException, which the catch below reports as a
            // pay failure.
            String amount = job.optString("money", "0");        //金额
            String attach = job.optString("attach");        //attach
            // The fallback name is used when the product name is empty, and the same string serves
            // as both name and description.
            String productName = !TextUtils.isEmpty(payInfo.getProductName()) ? payInfo.getProductName() : "游戏充值";
            // Null role and server ids are sent as empty strings.
            PayParams payParams = new PayParams(payInfo.getRoleId() == null ? "" : payInfo.getRoleId(),//角色id
                    Double.parseDouble(amount),//金额
                    payInfo.getServerId() == null ? "" : payInfo.getServerId(),//角色所在服id
                    productName, // 商品名
                    productName, // 商品描述
                    attach); // 透传参数
            GameSDK.defaultSDK().pay(activity, payParams, mOnPaymentListener);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            debug("pay catch->" + e.getMessage());
            // The exception's message is put into the failure text when it has one; otherwise a
            // fixed text is used.
            notifyPayFailed(!TextUtils.isEmpty(e.getMessage()) ? "支付失败(" + e.getMessage() + ")。" : "支付失败(pay catch)。");
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, final OnExitListener listener) {
        debug("退出");
        // This is the SDK's own OnExitListener type, not the union api listener passed in as a
        // parameter.
        GameSDK.defaultSDK().exit(activity, new com.c3733.sdk.listener.OnExitListener() {
            @Override
            public void onExit() {
                debug("GameSDK.exit->onExit");
                // On a confirmed exit the game is told first, then all activities are finished and
                // the process is killed, so the game's callback must do its work before it
                // returns.
                if (listener != null) {
                    listener.onSdkExit();
                }
                //退出自己的游戏进程
                finishAllActivity();
                killProcess();
            }

            @Override
            public void onBackGame() {
                // Going back to the game only logs; the game's exit listener is not called.
                debug("GameSDK.exit->onBackGame");
            }
        });
    }

    /**
     * token校验
     */
    private void tokenCheck(final String memId, final String userToken) {
        // tokenVerify is called synchronously here, so it runs off the caller's thread, and the
        // notify calls below are made from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("mem_id", memId);
                    params.put("user_token", userToken);
                    TokenVerifyResponse resp = tokenVerify(getCurrentActivity(), "", params);
                    // A null response and any thrown exception both give the generic failure text;
                    // a failed response passes its own message on.
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            UserInfo userInfo = createUsdkUserInfo(resp);
                            // The user is stored before the game is told that login succeeded.
                            setCurrentUser(userInfo);
                            notifyLoginSuccess(userInfo);
                        } else {
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    } else {
                        notifyLoginFailed("登录失败。");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败。");
                }
            }
        }).start();
    }

    /**
     * 初始化渠道SDK
     */
    private void initChannelSDK(Activity activity, OnEventChainListener listener) {
        this.mOnLoginEventChainListener = listener;
        // When init is already done, the listener is called synchronously, right away.
        if (mSDKInitState == SDKInitState.INIT_SUCCESS) {
            if (listener != null) {
                listener.onExecute(true, "渠道SDK已初始化成功");
            }
        } else if (mSDKInitState == SDKInitState.INIT_ING) {
            // While init is running, the listener is only stored; mOnInitListener will run it.
            debug("渠道SDK正在初始化，请稍候");
        } else {
            // UN_INIT or INIT_FAIL: init is started, or retried.
            initChannelSDK(activity);
        }
    }

    /**
     * 初始化渠道SDK
     */
    private void initChannelSDK(Activity activity) {
        // The state is marked INIT_ING before the call, so a login that arrives meanwhile waits
        // instead of starting a second init.
        mSDKInitState = SDKInitState.INIT_ING;
        GameSDK.defaultSDK().init(activity, mOnInitListener);
    }

    /**
     * 上报角色信息
     */
    private void reportRoleInfo(RoleInfo roleInfo) {
        // Null role info is skipped without reporting anything.
        if (roleInfo == null) {
            return;
        }
        String roleId = roleInfo.getRoleId() != null ? roleInfo.getRoleId() : "";
        String roleName = roleInfo.getRoleName() != null ? roleInfo.getRoleName() : "";
        String serverId = roleInfo.getServerId() != null ? roleInfo.getServerId() : "";
        String serverName = roleInfo.getServerName() != null ? roleInfo.getServerName() : "";
        String roleLevelText = roleInfo.getRoleLevel() != null ? roleInfo.getRoleLevel() : "";
        // The level defaults to 1: "" or "12a" fails to parse and keeps 1, while "35" gives 35.
        int roleLevel = 1;
        try {
            roleLevel = Integer.parseInt(roleLevelText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The last argument is the current time in seconds, milliseconds divided by 1000.
        GameSDK.defaultSDK().submitRoleInfo(new com.c3733.sdk.params.RoleInfo(roleId, roleName, serverId, serverName, roleLevel, System.currentTimeMillis() / 1000));
    }

    /**
     * 支付监听
     */
    private final OnPaymentListener mOnPaymentListener = new OnPaymentListener() {
        // Success, error (with a prefixed message) and cancel map to the three base-class pay
        // notifications.
        @Override
        public void paySuccess(PaymentInfo paymentInfo) {
            debug("渠道SDK支付成功");
            notifyPaySuccess();
        }

        @Override
        public void payError(String msg) {
            debug("渠道SDK支付失败");
            notifyPayFailed("[渠道]支付失败：" + msg);
        }

        @Override
        public void payCancel() {
            debug("渠道SDK支付取消");
            notifyPayCancel();
        }
    };

    /**
     * 重启应用
     */
    private void restartApp(Activity activity) {
        // This is the launch intent of this app's own package; when it is null, nothing happens
        // and the process keeps running.
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            // The process is killed right after the launch activity is started, so the app comes
            // back in a new process.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
