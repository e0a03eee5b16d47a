/*
 * Drives YH_Platform through channel loading, login, login responses, logout, exit, buy and
 * lifecycle calls, checking the codes each Answer records and the lines the SDK logs under its
 * tag. Each test starts from SdkTestSupport's reset, so init is not done until a test calls
 * init(). The order of logged lines, read through logged(), shows which of ChannelDelegate and
 * TestChannel a call reached, and in what order.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * Login, login response, logout, exit, lifecycle and channel loading through the test channel and
 * the SDK's dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFlowTest extends SdkTestSupport {

    @Test
    public void theTestChannelIsLoadedAndTakesCallsBeforeInit() {
        // loadChannel returns false, yet onCreate still reaches TestChannel before any init.
        assertFalse(YH_Common.loadChannel());
        ShadowLog.clear();
        YH_Platform.getInstance().onCreate(activity);
        assertEquals(Arrays.asList("TestChannel onCreate"), logged("TestChannel"));
    }

    @Test
    public void loginAnswersTheTestAccountOnceInitialized() {
        Answer answer = new Answer();
        YH_Platform.getInstance().login(activity, answer);
        // Before init the call answers 1. code() reads the last entry, so the same Answer can be
        // reused after init.
        assertEquals(1, answer.code());

        assertEquals(63, init().code());
        YH_Platform.getInstance().login(activity, answer);
        assertEquals(0, answer.code());
        assertEquals("test_account", answer.result.optString("channelUid"));
        assertEquals(36, answer.result.optString("token").length());
    }

    @Test
    public void aPlainLoginResponseStoresTheUserAndIsReported() {
        assertEquals(63, init().code());
        // PLAIN carries userId, accessToken and sdkData.channelUid. The userId becomes the stored
        // uid, and the channelUid goes into the login report.
        assertEquals(7, loginRsp(PLAIN));
        assertEquals("u1001", UserInfo.getInstance().getUid());
        assertTrue(waitForReport("login").contains("\"channelUid\":\"test_account\""));

        ShadowLog.clear();
        // A response that is not JSON answers 8 before either onLoginRsp logs anything.
        assertEquals(8, loginRsp("not json"));
        assertTrue(logged("ChannelDelegate onLoginRsp", "TestChannel onLoginRsp").isEmpty());
    }

    @Test
    public void incompletePlainLoginResponsesFail() {
        assertEquals(63, init().code());
        // A response without sdkData, or with an empty accessToken, answers 8, and none of the
        // three stores a uid.
        assertEquals(8, loginRsp("{\"userId\":\"u1\",\"accessToken\":\"t1\"}"));
        assertEquals(8, loginRsp("{\"userId\":\"u1\",\"accessToken\":\"\",\"sdkData\":{\"channelUid\":\"c1\"}}"));
        assertEquals(8, loginRsp("not json"));
        assertNull(UserInfo.getInstance().getUid());
    }

    @Test
    public void mergedLoginResponsesTakeTheChannelUidAfterTheUnderscore() throws Exception {
        // The merge switch expects the other response form: ret plus content with user_id and
        // access_token.
        setChannelConfig("{\"IS_BN_MERGE\":\"true\"}");
        assertEquals(63, init().code());
        // ret 0 answers 8 even with full content, and so does a user_id of 12_ with nothing after
        // the underscore.
        assertEquals(8, loginRsp("{\"ret\":0,\"content\":{\"user_id\":\"12_abc\",\"access_token\":\"t1\"}}"));
        assertEquals(8, loginRsp("{\"ret\":1,\"content\":{\"user_id\":\"12_\",\"access_token\":\"t1\"}}"));
        assertEquals(8, loginRsp("{\"ret\":1}"));
        assertNull(UserInfo.getInstance().getUid());
        // With ret 1, 12_abc is stored whole as the uid, and abc, the part after the underscore,
        // becomes the channel uid.
        assertEquals(7, loginRsp("{\"ret\":1,\"content\":{\"user_id\":\"12_abc\",\"access_token\":\"t1\"}}"));
        assertEquals("12_abc", UserInfo.getInstance().getUid());
        assertEquals("abc", UserInfo.getInstance().getcUid());
    }

    @Test
    public void logoutNeedsInit() {
        Answer answer = new Answer();
        YH_Platform.getInstance().logout(activity, answer);
        // Before init logout answers 22. After init it answers 21 with no login needed.
        assertEquals(22, answer.code());
        assertEquals(63, init().code());
        YH_Platform.getInstance().logout(activity, answer);
        assertEquals(21, answer.code());
    }

    @Test
    public void exitConfirmsThroughTheSdkDialogOrExitsAtOnce() {
        assertEquals(63, init().code());
        Answer answer = new Answer();
        YH_Platform.getInstance().exit(activity, answer);
        // The confirmation dialog is posted to the main looper, so the looper must be idled before
        // the dialog can be read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确认是否要退出游戏！", shadowOf(dialog).getMessage().toString());
        assertTrue(answer.codes.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming gives exactly one answer, 27, and an exit report follows.
        assertEquals(Arrays.asList(27), answer.codes);
        waitForReport("exit");

        Answer atOnce = new Answer();
        // An ExitResultCallback given 27 directly passes the code on with a null result, not the
        // bye message.
        new YH_Platform.ExitResultCallback(YH_Platform.getInstance(), activity, atOnce).onFinished(27, MyCommon.jsonMsg("bye"));
        assertEquals(27, atOnce.code());
        assertNull(atOnce.result);
    }

    @Test
    public void lifecycleGoesToTheDelegateThenTheChannel() throws Exception {
        ShadowLog.clear();
        YH_Platform.getInstance().onPause(activity);
        // By default the delegate gets the lifecycle call first, then TestChannel.
        assertEquals(Arrays.asList("ChannelDelegate onPause", "TestChannel onPause"), logged("ChannelDelegate", "TestChannel"));

        // With PURE_PLATFORM on, the delegate is skipped and only TestChannel logs.
        setChannelConfig("{\"PURE_PLATFORM\":\"true\"}");
        ShadowLog.clear();
        YH_Platform.getInstance().onActivityResult(activity, 1, 2, null);
        assertEquals(Arrays.asList("TestChannel onActivityResult"), logged("ChannelDelegate", "TestChannel"));
    }

    @Test
    public void buyIsGuardedAndACancelIsReported() {
        // Before init buy answers 33. After init a null order also answers 33, and an order with
        // no logged-in user carries this message.
        assertEquals(33, buy(activity, order()).code());
        assertEquals(63, init().code());
        assertEquals(33, buy(activity, null).code());
        Answer answer = buy(activity, order());
        assertEquals("当前用户 UserID 为 null", answer.result.optString("msg"));

        loginRsp();
        Answer first = new Answer();
        Answer second = new Answer();
        // Of two buys in a row only the first is answered. Its 34 is reported as payFail with the
        // same yh_order_id, and once it is done a new buy answers 34 again.
        YH_Platform.getInstance().buy(activity, order(), first);
        YH_Platform.getInstance().buy(activity, order(), second);
        waitFor(first);
        assertEquals(34, first.code());
        assertTrue(second.codes.isEmpty());
        assertTrue(waitForReport("payFail").contains("\"yh_order_id\":\"" + first.result.optString("yh_order_id") + "\""));
        assertEquals(34, buy(activity, order()).code());
    }

    @Test
    public void thePurePlatformBuysFromTheChannelAlone() throws Exception {
        // On the pure platform the buy answers 34 with yh_order_id read back as null, and no
        // onPayFail line is logged.
        setChannelConfig("{\"PURE_PLATFORM\":\"true\"}");
        assertEquals(63, init().code());
        loginRsp();
        ShadowLog.clear();
        Answer answer = buy(activity, order());
        assertEquals(34, answer.code());
        assertEquals("null", answer.result.optString("yh_order_id"));
        assertTrue(logged("onPayFail").isEmpty());
    }

    /**
     * Returns the code answered synchronously, or -1 when no answer came back during the call.
     */
    private static int loginRsp(String response) {
        Answer answer = new Answer();
        YH_Platform.getInstance().onLoginRsp(response, answer);
        return answer.code();
    }

    /**
     * Keeps, in log order, the YINGHUN_SDK messages that start with any of the prefixes.
     */
    private static List<String> logged(String... prefixes) {
        return ShadowLog.getLogsForTag("YINGHUN_SDK").stream().map(log -> log.msg)
                .filter(msg -> Arrays.stream(prefixes).anyMatch(msg::startsWith)).collect(Collectors.toList());
    }
}
