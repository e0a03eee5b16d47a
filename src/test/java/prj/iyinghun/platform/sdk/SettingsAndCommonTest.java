/*
 * Checks what ChannelManager and MyCommon read from the game's settings, the channel config and
 * the Robolectric device, and the encoding and signing helpers used to build requests. Tests that
 * need the game ID, the device ID or the pay sign call manager.init first. The channel config
 * tests set the cache directly through setChannelConfig.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

/** The game's settings, the device, signing and the helpers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndCommonTest extends SdkTestSupport {

    /**
     * This is the singleton, so values set here last until the next reset.
     */
    private final ChannelManager manager = ChannelManager.getInstance();

    @Test
    public void gameInfoComesFromTheSettings() {
        manager.init(activity);
        assertEquals("1001", YH_Platform.getInstance().getGameID());
        assertEquals("10", YH_Platform.getInstance().getChannelID());
        assertEquals("100101", YH_Platform.getInstance().getAppID());
    }

    @Test
    public void channelConfigIsCachedAndOnlyTrueTurnsASwitchOn() throws Exception {
        assertEquals("false", manager.getChannelConfig(activity, "PURE_PLATFORM"));
        // An unknown key in either source reads as an empty string, not null.
        assertEquals("", manager.getChannelConfig(activity, "NO_SUCH_KEY"));
        assertEquals("1.0.0", manager.getChannelXml(activity, "YH_VERSION"));
        assertEquals("", manager.getChannelXml(activity, "NO_SUCH_SETTING"));
        assertFalse(manager.isPurePlatform(activity));
        assertFalse(manager.isBnMerge(activity));

        // TRUE in capitals still turns PURE_PLATFORM on, while yes leaves IS_BN_MERGE off.
        setChannelConfig("{\"PURE_PLATFORM\":\"TRUE\",\"IS_BN_MERGE\":\"yes\"}");
        assertTrue(manager.isPurePlatform(activity));
        assertFalse(manager.isBnMerge(activity));

        // A cached config that is not JSON makes every key read as empty.
        setChannelConfig("not json");
        assertEquals("", manager.getChannelConfig(activity, "PURE_PLATFORM"));
    }

    @Test
    public void deviceAndAppInfoAreRead() {
        manager.init(activity);
        String deviceId = manager.getDeviceId();
        // The device id is 36 characters long and stays the same on a second call.
        assertEquals(36, deviceId.length());
        assertEquals(deviceId, manager.getDeviceId());
        // The Android ID is read from secure settings at call time, so the value put after init is
        // the one returned.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", manager.getAndroidID());
        assertTrue(manager.getDeviceName().endsWith(Build.MODEL));
        assertEquals(activity.getPackageName(), manager.getApkPackageName());
        assertEquals("1.0", manager.getApkVersion());
        assertEquals(1, manager.getApkVersionCode());
        assertEquals(Build.VERSION.RELEASE, manager.getAndroidVersion());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), manager.getAndroidSDKLevel());
        assertEquals("1.0.5.2", manager.getMySDKVersion());
    }

    @Test
    public void signatureSortsTheKeysAndEndsWithThePaySign() {
        manager.init(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("b", 2);
        // A null value is still signed, written as the text null.
        params.put("c", null);
        params.put("a", "x");
        // md5("a=xb=2c=null" + the game's pay sign)
        assertEquals("91558a1f3dc044180dad07c6687f2c96", MyCommon.getSign(params));
    }

    @Test
    public void encodingsKeepTheirReplacements() throws Exception {
        // A space becomes %20 and * becomes %2A, while ~ stays as it is. A null input gives an
        // empty string.
        assertEquals("a%20b%2A~", MyCommon.percentEncode("a b*~"));
        assertEquals("", MyCommon.percentEncode(null));

        Map<String, Object> map = new HashMap<>();
        map.put("k", 1);
        map.put("n", null);
        assertEquals("{k=1, n=null}", MyCommon.getMapString(map).toString());

        // jsonData puts msg, yh_order_id, code and class into one JSONObject, in argument order.
        JSONObject data = MyCommon.jsonData("m", "o1", 34, "C");
        assertEquals("m o1 34 C", data.getString("msg") + " " + data.getString("yh_order_id") + " " + data.getInt("code") + " " + data.getString("class"));
        assertEquals("m", MyCommon.jsonMsg("m").getString("msg"));

        HashMap<String, Object> info = new HashMap<>();
        info.put("name", "剑 客&");
        // The whole JSON is URL-encoded, so an & inside a value cannot split parameters, and
        // decoding gives the name back.
        String encoded = HttpParam.map2JsonURLEncodeString(info);
        assertFalse(encoded.contains("&"));
        assertEquals("剑 客&", new JSONObject(URLDecoder.decode(encoded, "UTF-8")).getString("name"));
    }

    @Test
    public void sandboxComesFromTheGamesYsdkConf() {
        assertEquals(1, MyCommon.getYsdkSandBox(activity));
    }

    @Test
    public void toastAndAppChecks() {
        MyCommon.showText(activity, "你好");
        // An empty text shows no toast, so only one is counted.
        MyCommon.showText(activity, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        assertTrue(MyCommon.isAppOnForeground(activity));

        // This becomes true only once a package with that name is installed in the package
        // manager.
        assertFalse(MyCommon.isWeixinAvilible(activity));
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        assertTrue(MyCommon.isWeixinAvilible(activity));
    }
}
