/*
 * Builds two info maps from ChannelManager's getters and sends the device map as the init and exit
 * reports through ChannelDelegate.report. getChannelInfo holds the channel and platform ids, and
 * getInfo holds device and package facts. Each call builds a new map, so values are read fresh at
 * the moment of each report.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.manager.ChannelDelegate;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * The channel and device facts that orders carry, and the init and exit events sent to the
 * platform server.
 */
public class Statistics {

    public static void init(Activity activity) {
        ChannelDelegate.getInstance().report("init", getInfo());
    }

    public static void onExit() {
        // Sends the same device facts as init under the type "exit"; RunExample waits for this
        // report on the server.
        ChannelDelegate.getInstance().report("exit", getInfo());
    }

    public static HashMap<String, Object> getChannelInfo() {
        ChannelManager manager = ChannelManager.getInstance();
        HashMap<String, Object> info = new HashMap<>();
        info.put("channelId", manager.getChannelID());
        info.put("appId", manager.getAppID());
        info.put("bnAppId", manager.getBnAppID());
        info.put("jhChannel", manager.getJHChannel());
        // The platform value is the one ChannelDelegate.init stored from the server's content.
        info.put("platform", manager.getPlatform());
        info.put("sdkVersion", manager.getMySDKVersion());
        return info;
    }

    /**
     * Every value comes from a ChannelManager getter at the moment of the call; none is cached
     * here.
     */
    public static HashMap<String, Object> getInfo() {
        ChannelManager manager = ChannelManager.getInstance();
        HashMap<String, Object> info = new HashMap<>();
        info.put("deviceId", manager.getDeviceId());
        info.put("adId", manager.getADID());
        info.put("androidId", manager.getAndroidID());
        info.put("imei", manager.getIMEI());
        info.put("deviceName", manager.getDeviceName());
        info.put("ip", manager.getLocalIpAddress());
        info.put("mac", manager.getMACAddress());
        info.put("androidVersion", manager.getAndroidVersion());
        info.put("sdkLevel", manager.getAndroidSDKLevel());
        info.put("packageName", manager.getApkPackageName());
        info.put("apkVersion", manager.getApkVersion());
        info.put("versionCode", manager.getApkVersionCode());
        return info;
    }
}
