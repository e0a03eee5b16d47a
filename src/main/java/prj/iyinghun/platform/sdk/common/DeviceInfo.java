/*
 * Gathers device identifiers and the local address for the statistics info. One instance is made
 * on the first getInstance call and keeps the application context. Each getter asks the system
 * afresh, except the device UUID, which is kept in preferences. Every getter turns nulls and
 * exceptions into "", so callers always get a string.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * The device's ids and network addresses. The advertising id comes from an ad service, which this
 * build does not include: getADID() is a plain stand-in for it, and the id stays empty.
 */
@SuppressLint({"HardwareIds", "MissingPermission"})
public class DeviceInfo {

    private static DeviceInfo instance;

    private final Context context;
    private String adId = "";

    private DeviceInfo(Context context) {
        // Only the application context is kept, so the long-lived instance holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is the one kept; later calls ignore their argument.
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Stand-in for the ad service's advertising id: there is none to ask, so it stays "".
     */
    public String getADID() {
        Log.d("DeviceInfo getADID : no ad service in this build");
        return adId;
    }

    // Returns the same field as getADID, without the log line.
    public String getAD_ID() {
        return adId;
    }

    /**
     * A random id made on first use and kept in the game's preferences.
     */
    public String getDeviceUUID() {
        SharedPreferences preferences = context.getSharedPreferences("yh_device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", "");
        // An empty stored value means no id exists yet. A new one is made and saved, and later
        // calls return it until the app's data is cleared.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public String getAndroidID() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null, which is mapped to "".
        return id == null ? "" : id;
    }

    /**
     * Needs READ_PHONE_STATE, and newer systems refuse it to games: then "".
     */
    public String getIMEI() {
        try {
            // Any exception, such as a refused permission, gives "", and so does a null id.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceName() {
        // The manufacturer and the model, joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "".
     */
    public String getLocalIpAddress() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, and IPv6
            // addresses are skipped. An exception is printed and the method then returns "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getMACAddress() {
        try {
            // A null address or any exception gives "".
            String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
