package prj.iyinghun.platform.sdk;

import android.app.Activity;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.statistics.Statistics;

/**
 * Handles the result of YH_Common.exit. Codes other than 27 and 28 are ignored and the caller
 * hears nothing.
 */
final class YH_Platform$2 implements ICallback {
    private YH_Platform platform;
    final Activity activity;
    final ICallback callback;

    YH_Platform$2(YH_Platform platform, Activity activity, ICallback callback) {
        this.platform = platform;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onFinished(int code, JSONObject result) {
        if (code == 27) { // 退出游戏
            if (!ChannelManager.getInstance().isPurePlatform(this.activity)) {
                Statistics.onExit();
            }
            // The caller always receives 27 with a null result, whatever result arrived here.
            this.callback.onFinished(27, null);
        } else if (code == 28) { // 退出游戏引导界面
            // The nested callback finishes the same exit steps once the user confirms.
            this.platform.onQuitGameView(this.activity, new YH_Platform$2$1(this));
        }
    }
}
