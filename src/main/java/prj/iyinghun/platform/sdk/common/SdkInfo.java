/*
 * Looks up game settings as string resources by name. Every getter is a fixed resource name handed
 * to getChannelXml. The shared instance keeps no state, so the context passed in decides whose
 * resources are read.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;

/**
 * The game's settings: string resources by name (res/values/yh_config.xml in the SDK, overridden
 * by the game or the channel build).
 */
public class SdkInfo {

    private static final SdkInfo instance = new SdkInfo();

    public static SdkInfo getInstance() {
        return instance;
    }

    public String getGameID(Context context) {
        return getChannelXml(context, "YH_GAME_ID");
    }

    public String getChannelId(Context context) {
        return getChannelXml(context, "YH_CHANNEL_ID");
    }

    public String getAppID(Context context) {
        return getChannelXml(context, "YH_APP_ID");
    }

    public String getPaySign(Context context) {
        return getChannelXml(context, "YH_PAY_SIGN");
    }

    public String getBnAppID(Context context) {
        return getChannelXml(context, "YH_BN_APPID");
    }

    public String getBnAppKey(Context context) {
        return getChannelXml(context, "YH_BN_APPKEY");
    }

    public String getJHChannel(Context context) {
        return getChannelXml(context, "YH_JH_CHANNEL");
    }

    public static boolean isDebugEnable(Context context) {
        // Boolean.valueOf is true only for "true" in any case. A missing setting comes back as ""
        // and so gives false.
        return Boolean.valueOf(instance.getChannelXml(context, "YH_DEBUG"));
    }

    /**
     * The channel config JSON, with keys such as PURE_PLATFORM and IS_BN_MERGE.
     */
    public String getConfig(Context context) {
        return getChannelXml(context, "YH_CHANNEL_CONFIG");
    }

    /**
     * A setting by name, or "" when the game has none by that name.
     */
    public String getChannelXml(Context context, String resName) {
        // getIdentifier returns 0 when no string resource has that name. That case is mapped to ""
        // instead of letting getString throw; an absent YH_GAME_ID therefore reads as "".
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
