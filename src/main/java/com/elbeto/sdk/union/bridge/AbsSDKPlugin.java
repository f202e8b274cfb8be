/*
 * Base class for channel plugins: the game calls the lifecycle, login, pay, logout and exit
 * methods, and the subclass reports results through the protected notify helpers, which forward to
 * whatever listeners the game set. Activity callbacks registered in the constructor track the
 * resumed activity and every activity created since. After a channel sign-in, tokenVerify posts a
 * form to the URL in system property usdk.verify.url and parses the JSON reply. createUsdkUserInfo
 * then gives the user that setCurrentUser stores and isLogin reports.
 */
package com.elbeto.sdk.union.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.elbeto.sdk.union.api.*;

import java.net.*;
import java.util.*;

import org.json.JSONObject;

/** The bridge between the game and a channel plugin. */
public abstract class AbsSDKPlugin {

    private static final String TAG = "USDK";

    public interface OnEventChainListener {
        void onExecute(boolean isSuccess, String errorMsg);
    }

    public interface OnSdkLoginListener {
        void onLoginSuccess(UserInfo userInfo);

        void onLoginFailed(String msg);
    }

    public interface OnSdkPayListener {
        void onPaySuccess();

        void onPayFailed(String msg);

        void onPayCancel();
    }

    public interface OnSdkLogoutListener {
        void onLogout(String msg);
    }

    /**
     * Parsed verify reply: it succeeds only when code is 0, and a missing code reads as -1, so it
     * fails.
     */
    public static class TokenVerifyResponse {

        private final boolean success;
        private final String respMsg;
        private final UserInfo userInfo;

        TokenVerifyResponse(JSONObject json) {
            success = json.optInt("code", -1) == 0;
            respMsg = json.optString("msg");
            // Built even for a failed reply; an absent user_id or token becomes an empty string,
            // which is what optString gives for a missing key.
            userInfo = new UserInfo(json.optString("user_id"), json.optString("token"));
        }

        public boolean isSuccess() {
            return success;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }

    private final Context mContext;
    /**
     * Activities created after construction, in creation order; earlier ones are absent, so
     * finishAllActivity cannot reach them.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * Last resumed activity. Pausing leaves it set and only its own destruction clears it, so it
     * may name a paused activity or be null.
     */
    private volatile Activity mCurrentActivity;
    private volatile UserInfo mCurrentUser;
    private OnSdkLoginListener mOnSdkLoginListener;
    private OnSdkPayListener mOnSdkPayListener;
    private OnSdkLogoutListener mOnSdkLogoutListener;

    public AbsSDKPlugin(Context context) {
        // The cast requires the application context to be an Application; nothing in this class
        // unregisters these callbacks.
        mContext = context.getApplicationContext();
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
                // Destroying some other activity must not clear the one in front.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void onUSDKInit();

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void onReportRoleInfo(RoleInfo roleInfo);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public void setOnSdkLoginListener(OnSdkLoginListener listener) {
        mOnSdkLoginListener = listener;
    }

    public void setOnSdkPayListener(OnSdkPayListener listener) {
        mOnSdkPayListener = listener;
    }

    public void setOnSdkLogoutListener(OnSdkLogoutListener listener) {
        mOnSdkLogoutListener = listener;
    }

    public OnSdkLogoutListener getOnSdkLogoutListener() {
        return mOnSdkLogoutListener;
    }

    public boolean isLogin() {
        return mCurrentUser != null;
    }

    protected void setCurrentUser(UserInfo userInfo) {
        mCurrentUser = userInfo;
    }

    protected Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    protected void finishAllActivity() {
        for (Activity activity : mActivities) {
            activity.finish();
        }
    }

    protected void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void debug(String msg) {
        Log.d(TAG, msg);
    }

    protected void showMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The notify helpers drop the event when no listener is set; nothing is queued for a listener
     * set later.
     */
    protected void notifyLoginSuccess(UserInfo userInfo) {
        if (mOnSdkLoginListener != null) {
            mOnSdkLoginListener.onLoginSuccess(userInfo);
        }
    }

    protected void notifyLoginFailed(String msg) {
        if (mOnSdkLoginListener != null) {
            mOnSdkLoginListener.onLoginFailed(msg);
        }
    }

    protected void notifyPaySuccess() {
        if (mOnSdkPayListener != null) {
            mOnSdkPayListener.onPaySuccess();
        }
    }

    protected void notifyPayFailed(String msg) {
        if (mOnSdkPayListener != null) {
            mOnSdkPayListener.onPayFailed(msg);
        }
    }

    protected void notifyPayCancel() {
        if (mOnSdkPayListener != null) {
            mOnSdkPayListener.onPayCancel();
        }
    }

    /** Verifies at system property usdk.verify.url; null when no answer can be read. */
    protected TokenVerifyResponse tokenVerify(Context context, String extension, Hashtable<String, Object> params) {
        // Adds extension to the caller's own table. Hashtable rejects null values, so a null
        // extension throws here and the method returns null.
        try {
            params.put("extension", extension);
            // Values are URL-encoded but keys are not, and a trailing & is left on; extension=a b,
            // for example, becomes extension=a+b&. Pair order follows Hashtable iteration, not
            // insertion.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                form.append(param.getKey()).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8")).append('&');
            }
            // The property is read on every call, so it may be set any time before a verify; when
            // it is unset, new URL throws and null is returned.
            URLConnection conn = new URL(System.getProperty("usdk.verify.url")).openConnection();
            conn.setDoOutput(true);
            // Asking for the output stream makes the request a POST. On an HTTP error status
            // getInputStream throws, which also ends in null.
            conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
            // With the \A delimiter, next() returns the whole body as one token; an empty body or
            // non-JSON text throws, again giving null.
            try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new TokenVerifyResponse(new JSONObject(scanner.next()));
            }
        } catch (Exception e) {
            debug("tokenVerify->" + e);
            return null;
        }
    }

    /**
     * Returns the parsed user whatever the success flag says; a null resp throws
     * NullPointerException, so a null from tokenVerify must be checked first.
     */
    protected UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return resp.userInfo;
    }
}
