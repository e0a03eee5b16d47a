/*
 * Static helpers used across the SDK: posting toasts from any thread, building JSON result
 * objects, MD5-signing parameter maps, percent-encoding strings, converting map values to text,
 * reading a sandbox flag from an asset file, and checking foreground state and an installed
 * package. The helpers share no state. getSign appends the pay sign obtained through
 * ChannelManager, which passes SdkInfo the Activity stored by init.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;

public class MyCommon {

	/**
	 * 显示文字
	 *
	 * @param context Context
	 * @param msg String
	 */
	public static void showText(final Context context, final String msg) {
		// A Toast has to be shown on a looper thread, so the work is posted to the main looper and
		// callers may be on any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
            public void run() {
                // The check runs inside the posted task; a null context or empty message logs an
                // error instead of showing anything.
                if(context!=null && !TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }else{
                	Log.e("Toast Error");
                }
            }
		});
	}
	

	public static JSONObject jsonMsg(String msg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject jsonData(String msg, String yh_order_id, int code, String channel_cls){
		JSONObject obj = new JSONObject();
		try {
			obj.put("msg", msg);
			obj.put("yh_order_id", yh_order_id);
			obj.put("code", code);
			obj.put("class", channel_cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Keys are sorted by TreeSet and joined as key=value with no separator, then the pay sign is
	 * appended and the whole string hashed. For example {b=2, a=1} with pay sign S hashes
	 * "a=1b=2S". A null value is appended as "null", and a null key makes TreeSet throw.
	 */
	public static String getSign(Map<String, Object> params) {
        TreeSet<String> keys = new TreeSet<>(params.keySet());
        String strParam = "";
        for (String key : keys) {
        	strParam += key +"="+ params.get(key);
        }
        strParam += ChannelManager.getInstance().getPaySign();
        return Cryptography.md5(strParam);
    }
	
	/**
	 * URLEncoder produces form encoding, and the replacements move it toward RFC 3986: space
	 * becomes %20 instead of +, * is escaped, and ~ stays literal. For example "a b*~" becomes
	 * "a%20b%2A~". Null or empty input gives "".
	 */
	public static String percentEncode(String value) {
        String result = "";
        try {
            if (TextUtils.isEmpty(value)) {
				result = "";
            }else {
				result = URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

	public static Map<String, String> getMapString(Map<String, Object> map) {
		Map<String, String> result = new HashMap<String, String>();
		TreeSet<String> keys = new TreeSet<>(map.keySet());
		for (String key : keys) {
			// String.valueOf turns a null value into the text "null".
			result.put(key, String.valueOf(map.get(key)));
		}
		return result;
	}

	public static int getYsdkSandBox(Activity context) {
		// Stays 2 when the asset is missing or unreadable, because the exception is caught and
		// this value is returned.
		int result = 2; // 1=沙箱环境、2=真实环境
		InputStream inputStream = null;
		String urlLine = "";
		try {
			inputStream = context.getAssets().open("ysdkconf.ini");
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines starting with ";" are skipped as comments; if several lines match, the
				// last one wins.
				if (line.contains("YSDK_URL") && !line.startsWith(";")) {
					urlLine = line;
				}
			}
			if(urlLine.contains("test")){
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the underlying stream is enough to release the asset; the reader
				// wrappers hold no other resource.
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean isAppOnForeground(Activity activity) {
		ActivityManager am = (ActivityManager)activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = activity.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
		if (am != null) {
			appProcesses = am.getRunningAppProcesses();
		}
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// True only when a running process has exactly the app's package name and
				// foreground importance; a null service or process list falls through to false.
				if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// Scans every installed package for an exact name match.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
}
