/*
 * Reads the game's package name, version name and version code through the package manager.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The game's package, as its manifest declares it.
 */
public class ApkInfo {

    public static String getApkPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApkVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup gives "" for the version name and 0 for the code instead of an
        // exception.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only. Any exception is printed and turned
            // into null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
