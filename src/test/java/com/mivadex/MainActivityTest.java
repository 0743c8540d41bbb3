/*
 * Runs MainActivity under Robolectric against a local HTTP server that answers every request with
 * one fixed status and body, then plays the page's side through the player's callFromPage. Results
 * are read back from the Robolectric log: page messages come from EgretNative lines beginning
 * "page receives ", and SDK calls come from QuickSDK lines. started() serves CONFIG and waits for
 * the page to load, so every test that uses it begins with one config fetch already done. Extend
 * and QuickSDK are static singletons whose fields tests change, so setUp puts them back to channel
 * 0 and no exit dialog before each test.
 */
package com.mivadex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String CONFIG = "{\"apkVersion\":\"12\",\"cdnurl\":\"https://cdn.example/index.html\",\"spid\":\"s1\"}";
    /**
     * The page's pay fields map to SDK keys, as asserted at 261: orderid becomes cpOrderID,
     * goodscount becomes count, rolelevel becomes gameUserLevel and moneynum becomes gameBalance.
     * serverid 9 and payType 2 go into extrasParams.
     */
    private static final String PAY = "{\"serverid\":\"9\",\"servername\":\"S9\",\"rolename\":\"hero\",\"roleid\":\"r1\","
            + "\"rolelevel\":\"3\",\"vip\":\"1\",\"moneynum\":\"50\",\"partynName\":\"p\",\"orderid\":\"o1\","
            + "\"goodsname\":\"gems\",\"goodscount\":2,\"amount\":6.0,\"goodsid\":\"g1\",\"payType\":\"2\"}";

    /**
     * Each serve call replaces this field, so tearDown stops only the last server. startErrorPaths
     * stops each earlier server itself.
     */
    private HttpServer server;
    /**
     * Counts requests across every server in one test, and the test instance is new per test. That
     * lets a test assert an exact number of fetches.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() {
        Extend.getInstance().setChannelType(0);
        QuickSDK.getInstance().setShowExitDialog(false);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(int status, String body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back at 138. A backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so the "/h5json.php" in the returned URL only shapes
        // the request and changes nothing in the answer.
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(UTF_8);
            // The length is the UTF-8 byte count that is then written, which gives a fixed-length
            // response.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/h5json.php";
    }

    private ActivityController<MainActivity> started() throws Exception {
        // Launch.launch declares OpenGL ES 2.0 on the device before building, so the player's GL
        // check passes.
        ActivityController<MainActivity> controller = Launch.launch(serve(200, CONFIG));
        Launch.waitForConfig(controller.get());
        return controller;
    }

    /** The page's side: calls an interface that MainActivity registered, by name. */
    private static void page(MainActivity activity, String name, String message) throws Exception {
        // Reads MainActivity's private field by name, so renaming nativeAndroid breaks every test
        // that calls page.
        Field player = MainActivity.class.getDeclaredField("nativeAndroid");
        player.setAccessible(true);
        ((EgretNativeAndroid) player.get(activity)).callFromPage(name, message);
    }

    /** The messages logged under tag that start with prefix, prefix removed, in order. */
    private static List<String> logged(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // An empty prefix matches every message and removes nothing, which is how the
            // lifecycle test gets whole messages.
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** What the page has received, in order. */
    private static List<String> received() {
        return logged("EgretNative", "page receives ");
    }

    private static String lastReceived() {
        List<String> messages = received();
        // If the page has received nothing, get(-1) throws IndexOutOfBoundsException.
        return messages.get(messages.size() - 1);
    }

    /** Enters the account in the SDK's sign-in dialog that the page's "login" opens. */
    private static void signIn(MainActivity activity, String account) throws Exception {
        page(activity, "login", "");
        // Takes the most recent dialog, which is the one the page's "login" just opened. Its view
        // is the EditText given to setView.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(account);
        // OK reports UserInfo(account, account) to the registered login notifier. Idling the
        // looper then runs any work posted to the main thread.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsThePageFromTheFetchedConfig() throws Exception {
        MainActivity activity = started().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        // Shows that ?v= carries apkVersion from the fetched config.
        assertEquals("https://cdn.example/index.html?v=12", Launch.loadedUrl(activity));
        assertEquals(1, requests.get());
    }

    @Test
    public void startErrorPaths() throws Exception {
        // A device without OpenGL ES 2.0: the toast, no config fetch, nothing loaded.
        String url = serve(200, CONFIG);
        // Built without Launch.launch, so no GL ES 2.0 is declared and the player's
        // checkGlEsVersion fails.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("configUrl", url)).setup().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // No request shows that the GL check runs before the config fetch.
        assertEquals(0, requests.get());
        assertNull(Launch.loadedUrl(activity));
        // Stopped now because the next serve overwrites the field.
        server.stop(0);

        // A cdnurl that the player refuses.
        ShadowToast.reset();
        activity = Launch.launch(serve(200, "{\"apkVersion\":\"1\",\"cdnurl\":\"file:///index.html\",\"spid\":\"s1\"}")).get();
        Launch.waitForConfig(activity);
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertNull(Launch.loadedUrl(activity));
        server.stop(0);

        // A gateway error with a non-JSON body: the fetch logs its failure and hands nothing to the page loader.
        activity = Launch.launch(serve(502, "Bad Gateway")).get();
        // Launch.waitForConfig would return at once here, because the previous case's toast is
        // still the latest toast. Instead, this loop waits up to 1500 rounds of 10 ms until a log
        // entry appears under the empty tag.
        for (int i = 0; i < 1500 && logged("", "").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(Launch.loadedUrl(activity));
    }

    @Test
    public void sendToNativeReturnsTheConfig() throws Exception {
        // Any message to sendToNative is expected to return the raw config JSON as sendToJS.
        page(started().get(), "sendToNative", "hello");
        assertEquals("sendToJS: " + CONFIG, lastReceived());
    }

    @Test
    public void loginSendsTheMappedUidToThePage() throws Exception {
        MainActivity activity = started().get();
        // Set after start and before sign-in. Channel 811 is expected to map to 101.
        Extend.getInstance().setChannelType(811);
        signIn(activity, "abc");
        // Worked example: channel 811 maps to 101, and account "abc" gives uid "101_abc". A plain
        // login carries isSwitchAccount 0.
        assertEquals("loginsucceed: {\"uid\":\"101_abc\",\"UserName\":\"abc\",\"isSwitchAccount\":0}", lastReceived());

        // The channel mapping: 811 above is listed twice (the first wins); its pair 812, 781 alone, an unlisted number.
        int[][] channels = {{812, 101}, {781, 114}, {7, 7}};
        // Each round signs in again, so lastReceived is that round's answer. 812 gives 101, 781
        // gives 114, and the unlisted 7 stays 7.
        for (int[] channel : channels) {
            Extend.getInstance().setChannelType(channel[0]);
            signIn(activity, "u");
            assertTrue(lastReceived().startsWith("loginsucceed: {\"uid\":\"" + channel[1] + "_u\""));
        }
    }

    @Test
    public void logoutAndAccountSwitchTellThePage() throws Exception {
        MainActivity activity = started().get();
        page(activity, "logout", "");
        // Logout reaches the page as switchAccount with an empty message.
        assertEquals("switchAccount: ", lastReceived());
        // Calls the switch-account notifier that MainActivity registered, as the SDK would. The
        // page receives a second, identical switchAccount.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("x", "x"));
        assertEquals(List.of("switchAccount: ", "switchAccount: "), received());
    }

    @Test
    public void payHandsTheOrderAndRoleToTheSdk() throws Exception {
        MainActivity activity = started().get();
        Extend.getInstance().setChannelType(811);
        // This first pay comes before any sign-in, so the uid after the last "_@@_" is empty.
        // Trace: s1 is the spid, 9 the serverid, 101 the channel mapped from 811, and 2 the
        // payType.
        page(activity, "pay", PAY);
        signIn(activity, "abc");
        page(activity, "pay", PAY);
        // The Payment stub logs "pay <order> <role>". Both records print in the order their
        // setters were called, so the exact text at 261 also fixes MainActivity's setter order.
        List<String> pays = logged("QuickSDK", "pay ");
        assertEquals(2, pays.size());
        assertTrue(pays.get(0).contains("extrasParams=s1_@@_9_@@_101_@@_2_@@_}"));
        assertEquals("{cpOrderID=o1, goodsName=gems, count=2, amount=6.0, goodsID=g1, "
                + "extrasParams=s1_@@_9_@@_101_@@_2_@@_101_abc} {serverID=9, serverName=S9, gameRoleName=hero, "
                + "gameRoleID=r1, gameUserLevel=3, vipLevel=1, gameBalance=50, partyName=p}", pays.get(1));
    }

    @Test
    public void collectUserDataReportsOnlyDataTypes2To4() throws Exception {
        MainActivity activity = started().get();
        // Sends dataType 1, 2 and 3. The test expects nothing for 1, and one report each for 2 and
        // 3.
        for (int dataType = 1; dataType <= 3; dataType++) {
            page(activity, "collectuserdata", "{\"dataType\":" + dataType + ",\"roleName\":\"hero" + dataType + "\"}");
        }
        List<String> reports = logged("QuickSDK", "setGameRoleInfo ");
        assertEquals(2, reports.size());
        // The trailing boolean is the createRole flag the stub logs: true for dataType 2 and false
        // for 3.
        assertTrue(reports.get(0).contains("gameRoleName=hero2") && reports.get(0).endsWith(" true"));
        assertTrue(reports.get(1).contains("gameRoleName=hero3") && reports.get(1).endsWith(" false"));
    }

    @Test
    public void backKeyAsksBeforeExiting() throws Exception {
        MainActivity activity = started().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // True means the activity consumed the back key instead of letting the default run.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Cancel must leave the activity running without calling the player's exitGame.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(logged("EgretNative", "exitGame").isEmpty());

        // A second press opens a new dialog. Its positive button must finish the activity and call
        // exitGame exactly once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, logged("EgretNative", "exitGame").size());
    }

    @Test
    public void backKeyExitsAtOnceWithTheChannelsDialogAndOtherKeysKeepTheirDefault() throws Exception {
        MainActivity activity = started().get();
        // A key other than back is not consumed, so onKeyDown returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.isFinishing());

        // With the channel's own exit dialog flagged, back is expected to show no app dialog and
        // to exit at once.
        QuickSDK.getInstance().setShowExitDialog(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
        assertEquals(1, logged("EgretNative", "exitGame").size());
    }

    @Test
    public void lifecycleReachesTheSdkAndThePlayer() throws Exception {
        ActivityController<MainActivity> controller = started();
        // The first onStart and onResume come from the setup inside started(). The newIntent falls
        // between the second resume and the following pause.
        controller.pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();
        // Sdk.init is logged first with its product code, then each lifecycle call once in order.
        // The player logs only resume and pause, so stop and destroy leave no player entry.
        assertEquals(List.of("init PRODUCT_CODE_PLACEHOLDER", "onCreate", "onStart", "onResume", "onPause", "onStop",
                "onRestart", "onStart", "onResume", "onNewIntent", "onPause", "onStop", "onDestroy"), logged("QuickSDK", ""));
        assertEquals(List.of("resume", "pause", "resume", "pause"), logged("EgretNative", ""));
    }
}
