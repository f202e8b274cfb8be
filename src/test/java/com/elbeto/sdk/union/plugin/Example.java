/*
 * Plays one session against the plugin under Robolectric. It starts the local verify server, wires
 * this class in as every game listener, then signs in, reports a role, pays, logs out and exits,
 * printing each callback as it arrives. Channel answers are given by calling the listeners the
 * shared GameSDK kept, so each plugin call must come before the answer that uses the listener it
 * registered.
 */
package com.elbeto.sdk.union.plugin;

import android.app.Activity;
import android.app.Application;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.LoginCallback;
import com.elbeto.sdk.union.api.*;
import com.elbeto.sdk.union.bridge.*;
import com.elbeto.sdk.union.server.UnionServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/**
 * The start: a game playing through the plugin; the channel's user answers through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Example implements AbsSDKPlugin.OnSdkLoginListener,
        AbsSDKPlugin.OnSdkPayListener, AbsSDKPlugin.OnSdkLogoutListener, OnExitListener {

    /**
     * Counted down by every callback, not only login, so the wait ends at the first event of any
     * kind; the wait's timeout result is ignored and the run goes on.
     */
    private final CountDownLatch mLoginDone = new CountDownLatch(1);

    public void onLoginSuccess(UserInfo userInfo) { game("login success, userId=" + userInfo.getUserId()); }
    public void onLoginFailed(String msg) { game("login failed, " + msg); }
    public void onPaySuccess() { game("pay success"); }
    public void onPayFailed(String msg) { game("pay failed, " + msg); }
    public void onPayCancel() { game("pay cancelled"); }
    public void onLogout(String msg) { game("logged out"); }
    public void onSdkExit() { game("exit"); }

    private void game(String got) {
        System.out.println("GAME: " + got);
        mLoginDone.countDown();
    }

    @Test
    public void play() throws Exception {
        System.setProperty("usdk.verify.url", UnionServer.start());
        Application application = RuntimeEnvironment.getApplication();
        G3733SDKPlugin plugin = new G3733SDKPlugin(application);
        plugin.setOnSdkLoginListener(this);
        plugin.setOnSdkPayListener(this);
        plugin.setOnSdkLogoutListener(this);
        plugin.onApplicationCreate(application);
        plugin.onUSDKInit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(activity);

        GameSDK channel = GameSDK.defaultSDK();
        // login registers the init listener, and initSuccess lets the plugin reach the channel
        // login; only after that is loginListener set, and loginSuccess then starts the token
        // verify.
        plugin.login(activity);
        channel.initListener.initSuccess();
        channel.loginListener.loginSuccess(new LoginCallback("10001", "token-10001"));
        mLoginDone.await(10, TimeUnit.SECONDS);
        plugin.onReportRoleInfo(new RoleInfo("r1", "Hero", "s1", "Server 1", "45"));
        plugin.pay(activity, new PayInfo("{\"money\":\"6.00\",\"attach\":\"order-1\"}", "60 gems", "r1", "s1"));
        channel.logoutNotifyListener.onLogout();
        plugin.logout(activity);
        plugin.exit(activity, null, this);
        channel.exitListener.onExit();
    }
}
