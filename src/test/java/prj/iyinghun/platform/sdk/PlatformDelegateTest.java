/*
 * Runs init, buy, game spirit and the role and item reports against the platform server from
 * SdkTestSupport. Each test edits that server's games properties to steer its answers. Init and
 * buy answer on the main looper, so each call is followed by waitFor or a dialog wait. Reports
 * land in server.reports, and dialogs shown during init are found by their message and pressed
 * through click().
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

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.test.TestChannel;

/**
 * Init, buy, game spirit and the role and item reports through the platform delegate and the
 * stand-in platform server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformDelegateTest extends SdkTestSupport {

    @Test
    public void initEntersWithTheGamesConfig() {
        // The config read at init sets the platform and the game spirit address. Init also sends
        // gameStart and an init report carrying deviceId, and a second init answers 64.
        assertEquals(63, init().code());
        assertEquals("bingniao", ChannelManager.getInstance().getPlatform());
        assertEquals("http://127.0.0.1:18765/spirit/1001", ChannelManager.getInstance().getGameSpiritUrl());
        waitForReport("gameStart");
        assertTrue(waitForReport("init").contains("\"deviceId\""));
        assertEquals(64, init().code());
    }

    @Test
    public void initFailsForBadArgumentsAndAnUnknownGame() {
        Answer answer = new Answer();
        // An empty fourth argument, where init() passes 10, answers 65 without any wait.
        YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "", answer);
        assertEquals(65, answer.code());

        // Without a paySign entry, game 1001 counts as unknown: init fails with 65, and login
        // afterwards still answers 1.
        server.games.remove("1001.paySign");
        answer = init();
        assertEquals(65, answer.code());
        assertEquals("未知游戏 1001", answer.result.optString("msg"));
        assertEquals(1, login().code());
    }

    @Test
    public void aNoticeLetsThePlayerInOnlyWhenNotForced() {
        server.games.setProperty("1001.notice", "今晚维护");
        // With the notice forced, its button finishes the Activity and init never answers.
        server.games.setProperty("1001.noticeForce", "1");
        Answer answer = new Answer();
        YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "10", answer);
        click(dialog("今晚维护"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(answer.codes.isEmpty());

        // When the notice is not forced, the same button lets init finish with 63.
        server.games.setProperty("1001.noticeForce", "0");
        YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "10", answer);
        click(dialog("今晚维护"), DialogInterface.BUTTON_POSITIVE);
        waitFor(answer);
        assertEquals(63, answer.code());
    }

    @Test
    public void anOlderGameIsAskedToUpdate() {
        server.games.setProperty("1001.updateVersion", "1.0.1");
        Answer answer = new Answer();
        YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "10", answer);
        AlertDialog dialog = dialog("新版本 1.0.1 已发布");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The update button opens the download address, and the later button then lets init answer
        // 63.
        assertEquals("http://127.0.0.1:18765/download/1001", shadowOf(activity).getNextStartedActivity().getDataString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        waitFor(answer);
        assertEquals(63, answer.code());
    }

    @Test
    public void anOrderFromTheServerGoesToTheChannel() {
        initAndLogin();
        TestChannel.setPaid(true);
        HashMap<String, Object> order = order();
        Answer answer = buy(activity, order);
        assertEquals(32, answer.code());
        // buy fills the passed map in place with yh_order_id, a 32-character sign, the notify url
        // and the rate.
        String orderId = (String) order.get("yh_order_id");
        assertTrue(orderId.startsWith("YH"));
        assertEquals(orderId, answer.result.optString("yh_order_id"));
        assertEquals(32, ((String) order.get("sign")).length());
        assertEquals("http://127.0.0.1:18765/notify", order.get("yh_notify_url"));
        assertEquals("10", order.get("rate"));
        assertNull(report("payFail"));
    }

    @Test
    public void aWrongSignatureFailsTheOrderAndIsReported() {
        initAndLogin();
        // A paySign that differs from the one in use at init fails the order with 33 and this
        // message, which is also reported as payFail.
        server.games.setProperty("1001.paySign", "another key");
        Answer answer = buy(activity, order());
        assertEquals(33, answer.code());
        assertEquals("签名错误", answer.result.optString("msg"));
        assertTrue(waitForReport("payFail").contains("签名错误"));
    }

    @Test
    public void theOwnPaymentSwitchChoosesThePlatformsPayment() {
        initAndLogin();
        // With platform other and ownPay 1, the buy goes through ChannelDelegate. An order missing
        // vip_level answers 33, an unpaid one 37, and a paid one 32 once the server is set to
        // paid.
        ChannelManager.getInstance().setPlatform("other");
        server.games.setProperty("1001.ownPay", "1");
        HashMap<String, Object> noVipLevel = order();
        noVipLevel.remove("vip_level");
        assertEquals(33, buy(activity, noVipLevel).code());
        Answer answer = buy(activity, order());
        assertEquals(37, answer.code());
        assertEquals("未支付", answer.result.optString("msg"));
        assertEquals("ChannelDelegate,buy()", answer.result.optString("class"));
        server.setPaid(true);
        assertEquals(32, buy(activity, order()).code());

        // ownPay 0 hands the same order to TestChannel, which is unpaid and answers 34.
        server.games.setProperty("1001.ownPay", "0");
        answer = buy(activity, order());
        assertEquals(34, answer.code());
        assertEquals("TestChannel,buy()", answer.result.optString("class"));

        // Under platform yinghun the buy answers 32, with ownPay still 0 and the server still
        // paid.
        ChannelManager.getInstance().setPlatform("yinghun");
        assertEquals(32, buy(activity, order()).code());
    }

    @Test
    public void gameSpiritOpensTheConfiguredPage() {
        assertEquals(63, init().code());
        YH_Platform.getInstance().showGameSpirit(activity);
        assertEquals("http://127.0.0.1:18765/spirit/1001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void roleAndItemReportsNeedAUser() {
        assertEquals(63, init().code());
        HashMap<String, Object> role = new HashMap<>();
        role.put("role_name", "剑客");
        // This createRole is sent before login and is dropped. Only the one after loginRsp is
        // reported, so exactly one createRole line is counted.
        YH_Platform.getInstance().onUploadCreateRole(activity, role);
        loginRsp();
        YH_Platform.getInstance().onUploadCreateRole(activity, role);
        YH_Platform.getInstance().onLoginRoleInfo(activity, role);
        YH_Platform.getInstance().onUpdateRoleInfo(activity, role);
        YH_Platform.getInstance().onBuyItem(activity, role, order());
        assertTrue(waitForReport("buyItem").contains("gem60"));
        assertTrue(waitForReport("updateRole").contains("user=u1001"));
        waitForReport("loginRole");
        assertEquals(1, server.reports.stream().filter(line -> line.startsWith("report createRole ")).count());
    }

    /**
     * Returns the Answer without waiting, so it holds only what came back during the call.
     */
    private Answer login() {
        Answer answer = new Answer();
        YH_Platform.getInstance().login(activity, answer);
        return answer;
    }

    /** Waits for the init dialog that shows this message. */
    private static AlertDialog dialog(String message) {
        // Polls until the newest alert is showing with exactly this message.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click runs whatever the button posted to the main looper.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
