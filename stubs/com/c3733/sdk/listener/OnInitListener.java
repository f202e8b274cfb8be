package com.c3733.sdk.listener;

/** Stand-in (see GameSDK). */
public interface OnInitListener {

    void initSuccess();

    void initFailure(String msg);
}
