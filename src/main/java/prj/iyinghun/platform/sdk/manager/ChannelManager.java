/*
 * Central singleton for SDK-wide state. The first init call captures the Activity and a
 * DeviceInfo, and callers later set values such as platform, versions, URLs, init data and role
 * info. Most getters pass the stored Activity to SdkInfo or ApkInfo, or read from the stored
 * DeviceInfo, so init has to run before them. Channel configuration JSON comes from SdkInfo, is
 * cached in config, and is queried by key; isPurePlatform and isBnMerge turn two of those keys
 * into booleans.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.DeviceInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;

/**
 * The Activity sits in a static field and is never cleared here, so it stays reachable for the
 * life of the process; the annotation silences lint's leak warning for that.
 */
@SuppressLint("StaticFieldLeak")
public class ChannelManager {

    /**
     * Assigned only by the first init call; later init calls leave it unchanged.
     */
    private static Activity context;
    private static DeviceInfo deviceInfo;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ChannelManager instance = new ChannelManager();

    private static final String MY_SDK_VERSION = "1.0.5.2";

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * Only the first call has an effect: it logs the version, stores the Activity and builds
     * DeviceInfo from it. Later calls only log that init is being skipped, even if they pass a
     * different Activity.
     */
    public void init(Activity context) {
        if(ChannelManager.context==null) {
            Log.i("YINGHUN SDK INIT");
            Log.i("YINGHUN SDK Version: " + MY_SDK_VERSION);
            ChannelManager.context = context;
            deviceInfo = DeviceInfo.getInstance(context);
            // The return value is discarded; the call is made here, once, during the first init.
            deviceInfo.getADID();
        } else {
            Log.d("ChannelManager init 不重复初始化");
        }
    }

    public String getGameID() {
        return SdkInfo.getInstance().getGameID(context);
    }

    public String getChannelID() {
        return SdkInfo.getInstance().getChannelId(context);
    }

    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign(context);
    }

    public String getAppID() {
        return SdkInfo.getInstance().getAppID(context);
    }

    public String getBnAppKey() {
        return SdkInfo.getInstance().getBnAppKey(context);
    }

    public String getBnAppID() {
        return SdkInfo.getInstance().getBnAppID(context);
    }

    public String getJHChannel() {
        return SdkInfo.getInstance().getJHChannel(context);
    }

    /**
     * deviceInfo stays null until init, so this and the other DeviceInfo-backed getters throw
     * NullPointerException if called earlier.
     */
    public String getDeviceId() {
        return deviceInfo.getDeviceUUID();
    }

    public String getADID() {
        return deviceInfo.getAD_ID();
    }

    public String getAndroidID() {
        return deviceInfo.getAndroidID();
    }

    public String getIMEI() {
        return deviceInfo.getIMEI();
    }

    public String getApkPackageName() {
        return ApkInfo.getApkPackageName(context);
    }

    public String getApkVersion() {
        return ApkInfo.getApkVersion(context);
    }

    public int getApkVersionCode() {
        return ApkInfo.getVersionCode(context);
    }

    public String getDeviceName() {
        return deviceInfo.getDeviceName();
    }

    public String getLocalIpAddress() {
        return deviceInfo.getLocalIpAddress();
    }

    public String getMACAddress() {
        return deviceInfo.getMACAddress();
    }

    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }

    public String getAndroidSDKLevel() {
        // Appending "" turns the int level into its decimal text, e.g. 29 becomes "29".
        return AndroidOSInfo.getAndroidSDKInt() + "";
    }

    /**
     * Static, and takes its own Context, so it does not depend on init having stored one.
     */
    public static boolean isDebugEnble(Context context) {
        return SdkInfo.isDebugEnable(context);
    }

    public String getMySDKVersion() {
        return MY_SDK_VERSION;
    }

    /**
     * This and the following runtime fields are plain holders with no defaults (null, or false for
     * isBuyActivity) until a setter is called.
     */
    private String platform;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    private String gameVersion;
    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }


    private String h5GameUrl;

    public String getH5GameUrl() {
        return h5GameUrl;
    }

    public void setH5GameUrl(String h5GameUrl) {
        this.h5GameUrl = h5GameUrl;
    }

    private String gameSpiritUrl;

    public String getGameSpiritUrl() {
        return gameSpiritUrl;
    }

    public void setGameSpiritUrl(String gameSpiritUrl) {
        this.gameSpiritUrl = gameSpiritUrl;
    }

    private String toBnAppKey;

    public String getToBnAppKey() {
        return toBnAppKey;
    }

    public void setToBnAppKey(String toBnAppKey) {
        this.toBnAppKey = toBnAppKey;
    }

    // 是否是购买活动
    private boolean isBuyActivity = false;

    // 初始化数据
    private JSONObject initData;

    public JSONObject getInitData() {
        return initData;
    }

    public void setInitData(JSONObject initData) {
        this.initData = initData;
    }

    // 角色信息
    private HashMap<String, Object> role_info;

    public void setRole_info(HashMap<String, Object> role_info) {
        this.role_info = role_info;
    }

    public HashMap<String, Object> getRole_info() {
        return role_info;
    }

    public boolean isBuyActivity() {
        return isBuyActivity;
    }

    public void setBuyActivity(boolean buyActivity) {
        isBuyActivity = buyActivity;
    }

    // ============ 给渠道包配置使用的接口 ==============
    private String config;

    /**
     * Loads the config string from SdkInfo on first use, and again on any call where it is still
     * empty, then parses it afresh on every call. Returns the key's value as text, or "" when the
     * key is absent or parsing fails. For example, {"PURE_PLATFORM":true} with key PURE_PLATFORM
     * gives "true".
     */
    public String getChannelConfig(Context context, String key) {
        if(TextUtils.isEmpty(config)) {
            config = SdkInfo.getInstance().getConfig(context);
        }
        JSONObject object;
        String result = "";
        try {
            object = new JSONObject(config);
            if (object.has(key)) {
                result = object.optString(key, "");
            }
        } catch (Exception e) {
            // ignore
        }
        // Every lookup is logged together with the value it returns.
        Log.i("Get Channel Config Info : " + key + " ===> " + result);
        return result;
    }

    /**
     * Unlike getChannelConfig, nothing is cached; each call goes to SdkInfo.
     */
    public String getChannelXml(Context context, String resName) {
        String result = SdkInfo.getInstance().getChannelXml(context, resName);
        Log.i("Get Channel XML , Config Info : " + resName + " ===> " + result);
        return result;
    }

    /**
     * 是否是纯平台（渠道配置 PURE_PLATFORM）
     * @param context Activity
     * @return boolean
     */
    public boolean isPurePlatform(Activity context) {
        // Boolean.valueOf is true only for "true", ignoring case, so a value such as "1" or "yes"
        // still yields false, as does a missing key.
        boolean result = false;
        try {
            String jsonData = ChannelManager.getInstance().getChannelConfig(context, "PURE_PLATFORM");
            if (!TextUtils.isEmpty(jsonData)) {
                result = Boolean.valueOf(jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否是渠道合并接入（渠道配置 IS_BN_MERGE）
     * @param context Activity
     * @return boolean
     */
    public boolean isBnMerge(Activity context) {
        // Same parsing as isPurePlatform, applied to the IS_BN_MERGE key.
        boolean result = false;
        try {
            String jsonData = ChannelManager.getInstance().getChannelConfig(context, "IS_BN_MERGE");
            if (!TextUtils.isEmpty(jsonData)) {
                result = Boolean.valueOf(jsonData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
