package com.c3733.sdk.listener;

/** Stand-in (see GameSDK). */
public interface OnExitListener {

    void onExit();

    void onBackGame();
}
