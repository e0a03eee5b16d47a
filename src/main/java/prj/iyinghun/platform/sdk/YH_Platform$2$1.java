package prj.iyinghun.platform.sdk;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.statistics.Statistics;

/**
 * Callback for the confirm dialog shown after code 28. It reacts only to 27, so other codes end
 * the exit flow silently.
 */
final class YH_Platform$2$1 implements ICallback {
    private YH_Platform$2 owner;

    YH_Platform$2$1(YH_Platform$2 owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(int code, JSONObject result) {
        if (code == 27) {
            // Exit statistics are skipped on the pure platform, as on the direct exit path.
            if (!ChannelManager.getInstance().isPurePlatform(this.owner.activity)) {
                Statistics.onExit();
            }
            this.owner.callback.onFinished(27, null);
        }
    }
}
