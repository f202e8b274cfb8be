package com.c3733.sdk.listener;

/** Stand-in (see GameSDK). */
public interface OnLoginListener {

    void loginSuccess(LoginCallback callback);

    void loginError(String msg);

    void loginCancel();
}
