package com.c3733.sdk;

import android.app.Activity;
import android.util.Log;

import com.c3733.sdk.listener.*;
import com.c3733.sdk.params.*;

/**
 * Stand-in for the 3733 channel SDK, which no registry serves: no dialog; it keeps what it is
 * handed, and answers are given by calling the kept listener. Pay answers unpaid unless tests set paid.
 */
public class GameSDK {

    private static final GameSDK sDefaultSDK = new GameSDK();

    public boolean paid;
    public Activity activity;
    public OnInitListener initListener;
    public OnLogoutNotifyListener logoutNotifyListener;
    public OnLoginListener loginListener;
    public PayParams payParams;
    public OnPaymentListener paymentListener;
    public OnExitListener exitListener;
    public RoleInfo roleInfo;

    public static GameSDK defaultSDK() {
        return sDefaultSDK;
    }

    public void init(Activity activity, OnInitListener listener) {
        this.activity = activity;
        initListener = listener;
    }

    public void registerOnLogoutNotifyListener(OnLogoutNotifyListener listener) {
        logoutNotifyListener = listener;
    }

    public void login(Activity activity, OnLoginListener listener) {
        this.activity = activity;
        loginListener = listener;
    }

    public void logout() {
    }

    public void pay(Activity activity, PayParams params, OnPaymentListener listener) {
        payParams = params;
        paymentListener = listener;
        if (paid) {
            listener.paySuccess(new PaymentInfo());
        } else {
            listener.payError("unpaid");
        }
    }

    public void exit(Activity activity, OnExitListener listener) {
        exitListener = listener;
    }

    public void submitRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
        Log.d("GameSDK", "role level " + roleInfo.roleLevel + ", time " + roleInfo.time);
    }
}
