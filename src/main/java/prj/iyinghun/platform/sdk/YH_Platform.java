/*
 * A singleton facade that forwards the SDK's init, login, logout, payment, exit, lifecycle and
 * role-reporting calls to the shared YH_Common instance, and reads identifiers from
 * ChannelManager. Most methods pass their arguments through unchanged. The buy method wraps the
 * caller's callback so that, after the caller hears the result, cancel and failure codes are also
 * reported through onPayFail. Exit is a chain: ExitResultCallback receives YH_Common's outcome,
 * and code 28 posts a confirmation dialog whose confirm button feeds code 27 back through
 * ExitConfirmCallback to the caller.
 */
package prj.iyinghun.platform.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.statistics.Statistics;

@SuppressLint("InlinedApi")
public class YH_Platform implements IAppStatus, IAppStatus.GameInfo, IAppStatus.Update {

    /**
     * Aliases for the sensor-driven orientation values of ActivityInfo, so callers can name an
     * orientation without importing ActivityInfo themselves.
     */
    public final static int SENSOR = ActivityInfo.SCREEN_ORIENTATION_SENSOR,
            LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object; the class holds no fields, so shared state lives in YH_Common and
     * ChannelManager.
     */
    private final static YH_Platform instance = new YH_Platform();

    public static YH_Platform getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, int orientation, boolean isLand, String channelID, ICallback callback) {
        YH_Common.getInstance().init(activity, orientation, isLand, channelID, callback);
    }

    @Override
    public void login(Activity activity, ICallback callback) {
        YH_Common.getInstance().login(activity, callback);
    }

    @Override
    public void onLoginRsp(String rspResult, ICallback callback) {
        YH_Common.getInstance().onLoginRsp(rspResult, callback);
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
        YH_Common.getInstance().logout(activity, callback);
    }

    @Override
    public void buy(final Activity activity, HashMap<String, Object> order, final ICallback callback) {
        // The wrapper hands every code to the caller's callback first, before any failure
        // reporting, so a null callback throws before onPayFail can run.
        YH_Common.getInstance().buy(activity, order, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject result) {
                callback.onFinished(code, result);
                // Failure reporting is skipped entirely when ChannelManager reports the pure
                // platform for this activity.
                if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                    // These defaults survive whenever result is null or lacks a key, so onPayFail
                    // always receives four non-null strings.
                    String error = "支付失败";
                    String order_id = "";
                    String channel_code = "";
                    String cls = "";
                    // Cancel branch: for code 34 with result {"msg":"x","yh_order_id":"A1"},
                    // onPayFail gets error=x, yh_order_id=A1, code="" and class="".
                    if (code == 34) {// 支付取消
                        if (result != null) {
                            if (result.has("msg")) {
                                error = result.optString("msg", "支付取消");
                            }
                            if (result.has("yh_order_id")) {
                                order_id = result.optString("yh_order_id", "");
                            }
                            if (result.has("code")) {
                                channel_code = result.optString("code", "");
                            }
                            if (result.has("class")) {
                                cls = result.optString("class", "");
                            }
                        }
                        YH_Common.getInstance().onPayFail(activity, getOrderInfo(error, order_id, channel_code, cls));
                    } else if (code == 33 || code == 37) { // 支付失败
                        if (result != null) {
                            if (result.has("msg")) {
                                error = result.optString("msg", "支付失败");
                            }
                            if (result.has("yh_order_id")) {
                                order_id = result.optString("yh_order_id", "");
                            }
                            if (result.has("code")) {
                                channel_code = result.optString("code", "");
                            }
                            if (result.has("class")) {
                                cls = result.optString("class", "");
                            }
                        }
                        YH_Common.getInstance().onPayFail(activity, getOrderInfo(error, order_id, channel_code, cls));
                    }
                }
            }
        });
    }

    /**
     * Builds the map passed to onPayFail; the message goes under "error" rather than "msg", and
     * channel_name is stored under "class".
     */
    private HashMap<String, Object> getOrderInfo(String error, String order_id, String channel_code, String channel_name) {
        HashMap<String, Object> errorInfo = new HashMap<>();
        errorInfo.put("yh_order_id", order_id);
        errorInfo.put("error", error);
        errorInfo.put("code", channel_code);
        errorInfo.put("class", channel_name);
        return errorInfo;
    }

    @Override
    public void showGameSpirit(Activity activity) {
        YH_Common.getInstance().showGameSpirit(activity);
    }

    @Override
    public void exit(final Activity activity, final ICallback callback) {

        // ExitResultCallback keeps the activity and the caller's callback so the later dialog and
        // statistics steps can reach them after YH_Common answers.
        YH_Common.getInstance().exit(activity, new ExitResultCallback(this, activity, callback));
    }

    /**
     * The dialog must be built on the UI thread, so it is posted to the main looper whatever
     * thread calls this; the method returns before the user chooses, and any exception from
     * posting is only printed.
     */
    final void onQuitGameView(Activity activity, final ICallback callback) {
        try {
            new Handler(Looper.getMainLooper()).post(new QuitGameDialog(activity, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static nested class, so it holds the platform explicitly instead of an implicit outer
     * reference.
     */
    static final class ExitResultCallback implements ICallback {
        private YH_Platform platform;
        final Activity activity;
        final ICallback callback;

        ExitResultCallback(YH_Platform platform, Activity activity, ICallback callback) {
            this.platform = platform;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onFinished(int code, JSONObject result) {
            // Code 27 means exit now: exit statistics are recorded unless on the pure platform,
            // then the caller gets 27 with a null result. Code 28 shows this class's own
            // confirmation dialog instead, and any other code leaves the caller's callback
            // uncalled.
            if (code == 27) { // 退出游戏
                if (!ChannelManager.getInstance().isPurePlatform(this.activity)) {
                    Statistics.onExit();
                }
                this.callback.onFinished(27, null);
            } else if (code == 28) { // 退出游戏引导界面
                this.platform.onQuitGameView(this.activity, new ExitConfirmCallback(this));
            }
        }
    }

    /**
     * Receives the dialog's answer and repeats the direct-exit steps, so statistics and caller
     * notification match whether or not a dialog was shown; only code 27 is acted on.
     */
    static final class ExitConfirmCallback implements ICallback {
        private ExitResultCallback owner;

        ExitConfirmCallback(ExitResultCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onFinished(int code, JSONObject result) {
            if (code == 27) {
                if (!ChannelManager.getInstance().isPurePlatform(this.owner.activity)) {
                    Statistics.onExit();
                }
                this.owner.callback.onFinished(27, null);
            }
        }
    }

    static final class QuitGameDialog implements Runnable {
        private Activity activity;
        final ICallback callback;

        QuitGameDialog(Activity activity, ICallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The negative button does nothing beyond the dialog's own dismissal, and the dialog
            // is not made non-cancelable, so continuing or pressing back never calls the caller's
            // callback.
            new AlertDialog.Builder(this.activity).setTitle("系统提示").setMessage("请确认是否要退出游戏！").setPositiveButton("退出游戏", new QuitButtonListener(this)).setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    static final class QuitButtonListener implements DialogInterface.OnClickListener {
        private QuitGameDialog owner;

        QuitButtonListener(QuitGameDialog owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The callback here is the ExitConfirmCallback passed through onQuitGameView, so
            // confirming always reports 27 with a null result, which that class treats as a
            // confirmed exit.
            this.owner.callback.onFinished(27, null);
        }
    }

    @Override
    public String getGameID() {
        // Identifiers are read from ChannelManager rather than YH_Common; the value returned
        // depends on what ChannelManager holds at the time of the call.
        return ChannelManager.getInstance().getGameID();
    }

    @Override
    public String getChannelID() {
        return ChannelManager.getInstance().getChannelID();
    }

    @Override
    public String getAppID() {
        return ChannelManager.getInstance().getAppID();
    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle hook forwards unchanged to YH_Common, so the game must call it from the
        // matching Activity callback for the SDK to see that event.
        YH_Common.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        YH_Common.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        YH_Common.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        YH_Common.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        YH_Common.getInstance().onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        YH_Common.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        YH_Common.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // The activity and the new intent are passed on as received, with no filtering here.
        YH_Common.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        YH_Common.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request and result codes are forwarded as received, so any matching against SDK requests
        // happens in YH_Common.
        YH_Common.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        // Role hooks pass the game's maps through as given; the keys they need are decided by
        // YH_Common.
        YH_Common.getInstance().onUploadCreateRole(activity, roleInfo);
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onLoginRoleInfo(activity, roleInfo);
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onUpdateRoleInfo(activity, roleInfo);
    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> gameInfo, HashMap<String, Object> buyInfo) {
        // Both the game details and the purchase details go to YH_Common in one call, without
        // being merged or checked here.
        YH_Common.getInstance().onBuyItem(activity, gameInfo, buyInfo);
    }
}
