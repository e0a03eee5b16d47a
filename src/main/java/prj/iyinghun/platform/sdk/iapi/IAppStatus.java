/*
 * Sets the contract shared by the platform delegate and by channel builds. Account, payment and
 * exit calls answer through ICallback. The lifecycle methods mirror the Activity's, and the nested
 * Update and YH_Update carry the role reports and the SDK's own reports. The implementations shown
 * put all three in one class, and ChannelAPI hands them out as separate views.
 */
package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * The calls a game makes and a channel build implements: init, account, payment, exit and the
 * Activity lifecycle. The nested interfaces hold the game info and the reports.
 */
public interface IAppStatus {

    void init(Activity activity, int orientation, boolean isLand, String channelID, ICallback callback);

    void login(Activity activity, ICallback callback);

    /**
     * rspResult is the game server's login answer as JSON text; GameActivity builds it with
     * userId, accessToken and sdkData.
     */
    void onLoginRsp(String rspResult, ICallback callback);

    void logout(Activity activity, ICallback callback);

    /**
     * order maps string keys to values. ChannelDelegate.buy reads product_id, amount and
     * cp_order_id, and TestChannel reads yh_order_id.
     */
    void buy(Activity activity, HashMap<String, Object> order, ICallback callback);

    void showGameSpirit(Activity activity);

    void exit(Activity activity, ICallback callback);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    interface GameInfo {
        String getGameID();

        String getChannelID();

        String getAppID();
    }

    /**
     * The game's role and purchase reports.
     */
    interface Update {
        void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo);

        void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

        void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

        /**
         * ChannelDelegate merges both maps into one report, and buyInfo's value wins when a key is
         * in both.
         */
        void onBuyItem(Activity activity, HashMap<String, Object> gameInfo, HashMap<String, Object> buyInfo);
    }

    /**
     * The reports the SDK sends by itself: game start, login and failed payment.
     */
    interface YH_Update {
        void onUploadGameStart(Activity activity, HashMap<String, Object> userInfo);

        void onUploadLoginRsp(Activity activity, HashMap<String, Object> userInfo);

        void onPayFail(Activity activity, HashMap<String, Object> orderInfo);
    }
}
