/*
 * Thin wrappers over android.util.Log at the info, debug and error levels. The tag is fixed, so
 * callers pass only the message.
 */
package prj.iyinghun.platform.sdk.common;

/**
 * The SDK's log lines, all under one tag.
 */
public class Log {

    private static final String TAG = "YINGHUN_SDK";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
