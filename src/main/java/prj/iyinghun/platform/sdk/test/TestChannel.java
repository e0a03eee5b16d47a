/*
 * Acts as a channel for tests, answering each call at once on the caller's thread with fixed
 * codes. init marks YH_Common as initialised and answers 63; logout answers 21; exit answers 28.
 * Login always gives the same channel uid with a new random token. The static paid flag decides
 * the code buy returns. Every other call, the reports included, is only logged, so nothing here
 * reaches the network.
 */
package prj.iyinghun.platform.sdk.test;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * The test channel: a stand-in for a store's SDK in the mother package. It logs in a test account,
 * and its payment answers unpaid (34, cancelled) unless a test's own call set it paid.
 */
public class TestChannel implements ChannelAPI, IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {

    /**
     * Every login returns this same channel uid, so all sessions share one account.
     */
    private static final String TEST_ACCOUNT = "test_account";

    /**
     * Static, so all instances share it, and it keeps its value across tests until setPaid changes
     * it. It starts false.
     */
    private static boolean paid = false;

    public static void setPaid(boolean paid) {
        TestChannel.paid = paid;
    }

    @Override
    public IAppStatus getIAppStatus() {
        return this;
    }

    @Override
    public Update getIAppsUpdate() {
        return this;
    }

    @Override
    public YH_Update getIAppsYH_Update() {
        return this;
    }

    @Override
    public void init(Activity activity, int orientation, boolean isLand, String channelID, ICallback callback) {
        // The init status is set before the callback runs, so anything the callback starts already
        // sees init as done.
        YH_Common.getInstance().setInitStatus(true);
        callback.onFinished(63, MyCommon.jsonMsg("初始化成功"));
    }

    /**
     * Answers 0 with the account's channel uid and a fresh token, which the game's server checks.
     */
    @Override
    public void login(Activity activity, ICallback callback) {
        JSONObject account = MyCommon.jsonMsg("登录成功");
        try {
            account.put("channelUid", TEST_ACCOUNT);
            // A new UUID on each call, so two logins never give the same token.
            account.put("token", UUID.randomUUID().toString());
        } catch (Exception e) {
            // A failed put is printed, and login still answers 0 with whatever was added.
            e.printStackTrace();
        }
        callback.onFinished(0, account);
    }

    @Override
    public void onLoginRsp(String rspResult, ICallback callback) {
        Log.d("TestChannel onLoginRsp : " + rspResult);
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
        callback.onFinished(21, MyCommon.jsonMsg("注销成功"));
    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> order, ICallback callback) {
        // String.valueOf turns a missing yh_order_id into "null". The same id goes back in the
        // answer, whichever code is chosen.
        String orderId = String.valueOf(order.get("yh_order_id"));
        if (paid) {
            // The last argument names where the answer came from.
            callback.onFinished(32, MyCommon.jsonData("支付成功", orderId, 32, "TestChannel,buy()"));
        } else {
            callback.onFinished(34, MyCommon.jsonData("支付取消", orderId, 34, "TestChannel,buy()"));
        }
    }

    @Override
    public void showGameSpirit(Activity activity) {
        Log.d("TestChannel showGameSpirit");
    }

    /**
     * 28: the SDK shows its own confirm dialog.
     */
    @Override
    public void exit(Activity activity, ICallback callback) {
        // The answer carries no data, so result is null here.
        callback.onFinished(28, null);
    }

    /**
     * The lifecycle calls only write a log line.
     */
    @Override
    public void onCreate(Activity activity) {
        Log.d("TestChannel onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d("TestChannel onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d("TestChannel onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("TestChannel onPause");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("TestChannel onResume");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("TestChannel onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("TestChannel onDestroy");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d("TestChannel onNewIntent");
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.d("TestChannel onWindowFocusChanged");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("TestChannel onActivityResult");
    }

    /**
     * The report methods log their maps as given and send them nowhere.
     */
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        Log.d("TestChannel onUploadCreateRole : " + roleInfo);
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        Log.d("TestChannel onLoginRoleInfo : " + roleInfo);
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        Log.d("TestChannel onUpdateRoleInfo : " + roleInfo);
    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> gameInfo, HashMap<String, Object> buyInfo) {
        Log.d("TestChannel onBuyItem : " + gameInfo + " " + buyInfo);
    }

    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> userInfo) {
        Log.d("TestChannel onUploadGameStart");
    }

    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> userInfo) {
        Log.d("TestChannel onUploadLoginRsp");
    }

    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
        Log.d("TestChannel onPayFail : " + orderInfo);
    }
}
