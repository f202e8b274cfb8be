/*
 * Game callback passed to exit; the tests expect it only after the user chooses to exit.
 */
package com.elbeto.sdk.union.api;

/** 游戏的退出监听 */
public interface OnExitListener {

    void onSdkExit();
}
