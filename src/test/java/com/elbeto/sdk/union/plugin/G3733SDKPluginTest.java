/*
 * Robolectric tests for G3733SDKPlugin. Each test drives the plugin, answers through the listeners
 * the shared GameSDK kept, and checks either the strings this class's callbacks queue for the game
 * or what the channel object recorded. The verify server starts once per JVM, and its URL is kept
 * in a system property.
 */
package com.elbeto.sdk.union.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Process;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.params.PayParams;
import com.elbeto.sdk.union.api.*;
import com.elbeto.sdk.union.bridge.*;
import com.elbeto.sdk.union.server.UnionServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class G3733SDKPluginTest implements AbsSDKPlugin.OnSdkLoginListener,
        AbsSDKPlugin.OnSdkPayListener, AbsSDKPlugin.OnSdkLogoutListener, OnExitListener {

    /**
     * Every game callback appends a string here. next() waits up to 10 s and gives null on
     * timeout, so a missing event fails an assertion instead of hanging.
     */
    private final LinkedBlockingQueue<String> mGame = new LinkedBlockingQueue<>();
    /**
     * One GameSDK instance serves every test and keeps its fields between them, so tests reset the
     * fields they later check.
     */
    private final GameSDK mChannel = GameSDK.defaultSDK();
    private G3733SDKPlugin mPlugin;

    public void onLoginSuccess(UserInfo userInfo) { mGame.add("login " + userInfo.getUserId()); }
    public void onLoginFailed(String msg) { mGame.add(msg); }
    public void onPaySuccess() { mGame.add("paid"); }
    public void onPayFailed(String msg) { mGame.add(msg); }
    public void onPayCancel() { mGame.add("pay cancelled"); }
    public void onLogout(String msg) { mGame.add("logout"); }
    public void onSdkExit() { mGame.add("exit"); }

    @Before
    public void setUp() throws Exception {
        if (System.getProperty("usdk.verify.url") == null) {
            System.setProperty("usdk.verify.url", UnionServer.start());
        }
        // A new plugin per test; the logout listener is left unset here so tests can check both
        // the with-listener and without-listener paths.
        mPlugin = new G3733SDKPlugin(RuntimeEnvironment.getApplication());
        mPlugin.setOnSdkLoginListener(this);
        mPlugin.setOnSdkPayListener(this);
    }

    private String next() throws InterruptedException {
        return mGame.poll(10, TimeUnit.SECONDS);
    }

    /**
     * The order matters: login registers the init listener, initSuccess leads to the channel
     * login, then loginSuccess with mem_id 7 starts the verify.
     */
    private void signIn(String userToken) {
        mPlugin.login(null);
        mChannel.initListener.initSuccess();
        mChannel.loginListener.loginSuccess(new LoginCallback("7", userToken));
    }

    @Test
    public void lifecycleCallsAreLogged() {
        mPlugin.onApplicationCreate(null);
        mPlugin.onUSDKInit();
        mPlugin.onCreate(null);
        mPlugin.onResume(null);
        mPlugin.onPause(null);
        mPlugin.onStop(null);
        mPlugin.onDestroy(null);
        mPlugin.onActivityResult(null, 1, 0, null);
        // Expects one USDK log line from each of the eight calls, with null arguments tolerated.
        assertEquals(8, ShadowLog.getLogsForTag("USDK").size());
    }

    @Test
    public void logoutTellsTheGameOrRestartsTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPlugin.setOnSdkLogoutListener(this);
        mPlugin.logout(activity);
        assertEquals("logout", next());
        // Registers a launcher activity named Main so that, with no logout listener set, the
        // restart the test expects can be resolved and seen as the next started activity.
        ComponentName main = new ComponentName(activity, "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        mPlugin.setOnSdkLogoutListener(null);
        mPlugin.logout(activity);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void loginHandsTheServersUserToTheGameAndChannelLogoutClearsIt() throws Exception {
        signIn("token");
        assertEquals("login 7", next());
        assertTrue(mPlugin.isLogin());
        mPlugin.setOnSdkLogoutListener(this);
        mChannel.logoutNotifyListener.onLogout();
        assertFalse(mPlugin.isLogin());
        assertEquals("logout", next());
        mPlugin.setOnSdkLogoutListener(null);
        // With no listener and no resumed activity, the test expects a toast.
        mChannel.logoutNotifyListener.onLogout();
        assertEquals("[渠道]SDK内退出登录回调->游戏未设置登出监听", ShadowToast.getTextOfLatestToast());
        // Once an activity is resumed, the count staying at 1 means the test expects no new toast.
        Robolectric.buildActivity(Activity.class).setup();
        mChannel.logoutNotifyListener.onLogout();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void payFailsOnBadDataAndReachesTheChannelOtherwise() throws Exception {
        // Cleared so that the assertNull below proves the bad data never reached the channel.
        mChannel.payParams = null;
        mPlugin.pay(null, new PayInfo(null, null, null, null));
        assertEquals("server pay data is null", next());
        // The first value is broken JSON and the second has a money value that is not a number;
        // both must fail before reaching the channel.
        for (String data : new String[] {"{money", "{money:x}"}) {
            mPlugin.pay(null, new PayInfo(data, null, null, null));
            assertTrue(next().startsWith("支付失败("));
        }
        assertNull(mChannel.payParams);

        mPlugin.pay(null, new PayInfo("{\"money\":\"6.00\",\"attach\":\"a1\"}", "gems", null, null));
        PayParams params = mChannel.payParams;
        assertEquals(6.0, params.money, 0);
        // productName fills both name and desc, and the expected string ending in "gems " means
        // the null roleId and serverId must arrive as empty strings, since two nulls would add
        // "nullnull".
        assertEquals("a1 gems gems ", params.attach + " " + params.productName + " " + params.productDesc + " "
                + params.roleId + params.serverId);
        // With paid false, the channel reports payError("unpaid").
        assertEquals("[渠道]支付失败：unpaid", next());
        mChannel.paymentListener.payCancel();
        assertEquals("pay cancelled", next());
        // paid is set for a single call and reset straight away because the channel object is
        // shared; "{}" has no money, yet the pay is expected to succeed.
        mChannel.paid = true;
        mPlugin.pay(null, new PayInfo("{}", null, null, null));
        mChannel.paid = false;
        assertEquals("paid", next());
    }

    @Test
    public void exitEndsTheGameOnlyWhenTheUserChoosesExit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPlugin.exit(activity, null, this);
        mChannel.exitListener.onBackGame();
        // Going back to the game must leave no callback, no finishing activity and no killed
        // process.
        assertFalse(!mGame.isEmpty() || activity.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
        mChannel.exitListener.onExit();
        assertEquals("exit", next());
        // Under Robolectric the kill is recorded, not done, so the test can go on and check it.
        assertTrue(activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void roleInfoReachesTheChannelWithLevelAndSeconds() {
        mPlugin.onReportRoleInfo(new RoleInfo("r1", "Hero", "s1", "Server 1", "45"));
        assertEquals(45, mChannel.roleInfo.roleLevel);
        // The time is expected in seconds, within 5 of now.
        assertEquals(System.currentTimeMillis() / 1000, mChannel.roleInfo.time, 5);
        mPlugin.onReportRoleInfo(new RoleInfo(null, null, null, null, ""));
        // An empty level is expected to become 1 and a null name an empty string.
        assertEquals(1, mChannel.roleInfo.roleLevel);
        assertEquals("", mChannel.roleInfo.roleName);
    }

    @Test
    public void loginDuringInitWaitsAndFailedInitIsRetried() throws Exception {
        Activity first = new Activity();
        mPlugin.login(first);
        // A second login while init is pending must not reach init or login again, so the first
        // activity stays recorded.
        mPlugin.login(new Activity());
        assertSame(first, mChannel.activity);
        mChannel.initListener.initFailure("no network");
        // Two logins, yet only one init failure is expected to reach the game.
        assertEquals("渠道SDK初始化失败。", next());
        assertTrue(mGame.isEmpty());
        // Clearing the listeners proves that the next login runs init again and that initSuccess
        // then leads to the channel login.
        mChannel.initListener = null;
        mChannel.loginListener = null;
        mPlugin.login(null);
        mChannel.initListener.initSuccess();
        assertNotNull(mChannel.loginListener);
    }

    @Test
    public void signInErrorCancelAndRefusedTokenFailTheLogin() throws Exception {
        // An empty token is refused by the verify server, and its message is passed on to the game
        // as the failure.
        signIn("");
        assertEquals("user_token is empty", next());
        mChannel.loginListener.loginError("wrong password");
        assertEquals("[渠道]登录失败:wrong password", next());
        mChannel.loginListener.loginCancel();
        assertEquals("[渠道]登录取消", next());
        assertFalse(mPlugin.isLogin());
    }
}
