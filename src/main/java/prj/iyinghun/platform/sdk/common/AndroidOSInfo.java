/*
 * Reads the running system's version name and API level from Build.VERSION.
 */
package prj.iyinghun.platform.sdk.common;

import android.os.Build;

public class AndroidOSInfo {

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
