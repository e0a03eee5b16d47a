/*
 * Serves as the one entry point the game calls for SDK init, login, payment, role and pay reports,
 * and activity lifecycle hooks, and sends each call on to two backends. When the class loads, a
 * ChannelAPI implementation is loaded by reflection, with a test implementation as the fallback.
 * Most calls then go to its getIAppStatus, getIAppsUpdate or getIAppsYH_Update views, and for most
 * of them ChannelDelegate gets the same call first unless ChannelManager reports a pure platform.
 * State lives in static fields: the initialized flag set from outside through setInitStatus, the
 * activities captured by init and login, and a buying flag with a progress dialog that lets only
 * one purchase run at a time. Login, onLoginRsp, logout, buy and the role and pay reports check
 * initialized first, and buy and the reports also need the user id that onLoginRsp stores in
 * UserInfo.
 */
package prj.iyinghun.platform.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.statistics.Statistics;
import prj.iyinghun.platform.sdk.test.TestInstantializer;
import prj.iyinghun.platform.sdk.ui.NoticeDialog;
import prj.iyinghun.platform.sdk.ui.UpdateDialog;

/**
 * Singleton whose state is all static, so every call through getInstance shares the same flags,
 * activities and channelApi.
 */
@SuppressLint("StaticFieldLeak")
public class YH_Common implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {

    /**
     * Static initializers run in textual order, so this instance already exists when the static
     * block below calls loadChannel.
     */
    private static final YH_Common instance = new YH_Common();
    /**
     * Assigned only by loadChannel, from either the reflective load or the test fallback. Every
     * forwarding method calls through it, so it must be set before any of them runs.
     */
    static ChannelAPI channelApi;
    /**
     * Read by the gates in init, login, onLoginRsp, logout, buy and the report methods, but
     * written only through setInitStatus. The init method here never sets it, so those gates stay
     * closed until some caller sets it true.
     */
    private static boolean initialized = false;
    /**
     * True only after the reflective load has succeeded. It stays false whenever the test
     * implementation is in use.
     */
    private static boolean channelLoaded = false;
    /**
     * Shown by buy and closed only by dismissProgressDialog. It pairs with buying to block a
     * second purchase while one is in progress.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * Set true in buy together with showing progressDialog. It is cleared only inside
     * dismissProgressDialog, and only when that dialog is still showing.
     */
    private static boolean buying = false;
    /**
     * Tags error payloads built with jsonData, for example "YH_Common,buy()" or
     * "YH_Common,getOrderInfo()".
     */
    private String className = getClass().getSimpleName();
    /**
     * Set by init once its arguments pass validation. onLoginRsp reads it, as do the sandbox and
     * version config lookups. showGameSpirit and exit treat a null value as invalid input.
     */
    private static Activity initActivity;
    /**
     * Set by login. onLoginRsp uses it only to show a message when it is called with an empty
     * token or a null callback.
     */
    private static Activity loginActivity;

    static {
        // Runs once when the class is loaded, so channelApi is chosen before any instance method
        // can run.
        loadChannel();
    }

    public static YH_Common getInstance() {
        return instance;
    }

    public static Activity getInitActivity() {
        return initActivity;
    }

    public static Activity getLoginActivity() {
        return loginActivity;
    }

    /**
     * Looks up Instantializer by name and invokes its public instantialize method with a null
     * receiver, which works only for a static method. The result is cast to ChannelAPI. Each of
     * the five caught reflection failures is logged and ignored, and the test implementation is
     * then used. Returns true only when the reflective load succeeded. Calling it again re-runs
     * the lookup and replaces channelApi.
     */
    public static boolean loadChannel() {
        Log.i("开始加载 SDK 配置");
        try {
            // Because the lookup is by string, this class has no compile-time reference to
            // Instantializer. If that class is absent, the failure arrives here as
            // ClassNotFoundException.
            Class<?> cls = Class.forName("prj.iyinghun.platform.sdk.manager.Instantializer");
            Method method = cls.getMethod("instantialize");
            channelApi = (ChannelAPI) method.invoke(null);
            channelLoaded = true;
            Log.i("加载 渠道 SDK 配置 成功");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("while initing current channel imp, 当前为母包 忽略此错误 . error:" + e.getMessage());
        }

        // Reached after any caught failure, so channelApi falls back to the test implementation
        // and the method returns false.
        if (!channelLoaded) {
            Log.i("开始加载 test SDK 配置");
            channelApi = TestInstantializer.instantialize();
        }

        return channelLoaded;
    }

    /**
     * The only writer of initialized in this class. init leaves the flag alone, so an outside
     * caller must set it to open the gates in the other methods.
     */
    public void setInitStatus(boolean initState) {
        YH_Common.initialized = initState;
    }

    /**
     * Checks initialized before anything else, so a repeat call reports code 64 without looking at
     * its arguments. If activity or callback is missing, or channelID is empty, it reports 65.
     * Otherwise it stores initActivity and asks ChannelDelegate.init for a config code, and the
     * inner callback chooses the next step.
     */
    @Override
    public void init(final Activity activity, final int orientation, final boolean isLand, final String channelID, final ICallback callback) {
        if (initialized) {
            callback.onFinished(64, null);
            return;
        }

        if (activity == null || callback == null || TextUtils.isEmpty(channelID)) {
            Log.e("init Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(65, MyCommon.jsonMsg("参数不能为null"));
            }
        } else {
            Log.i("init Start");
            // Stored before the delegate call, so the callbacks and the config lookups used later
            // by buy can read it whatever code the delegate returns.
            initActivity = activity;
            ChannelDelegate.getInstance().init(activity, orientation, isLand, channelID, new ICallback() {

                @Override
                public void onFinished(int code, JSONObject result) {
                    // Code 0 continues into the channel's own init with the game's callback. Code
                    // 65 passes the delegate's result straight to the game. Code 1 shows a notice
                    // dialog and code 2 an update dialog. Any other code reaches no game callback
                    // at all.
                    switch (code) {
                        case 0:
                            Log.i("init Config ENTER_GAME");
                            channelApi.getIAppStatus().init(activity, orientation, isLand, channelID, callback);
                            break;
                        case 65:
                            Log.i("init Config INIT_FAIL");
                            callback.onFinished(65, result);
                            break;
                        case 1:
                            Log.i("init Config NO_OPEN_SERVICE");
                            // The dialog type comes from content.forceMsg and is 1 when that key
                            // is absent.
                            int dialogType = result.optJSONObject("content").optInt("forceMsg", 1);
                            NoticeDialog noticeDialog = new NoticeDialog(activity, dialogType);
                            noticeDialog.setMessage(result.optJSONObject("content").optString("boardMsg"));
                            // Hands this same anonymous callback to the dialog together with the
                            // result, so whatever code the dialog reports back is routed through
                            // this switch again.
                            noticeDialog.setCallback(this, result);
                            noticeDialog.show();
                            break;
                        case 2:
                            Log.i("init Config UPDATE_GAME");
                            String updateUrl = result.optJSONObject("content").optString("updateUrl");
                            String updateMsg = result.optJSONObject("content").optString("updateMsg");
                            // optInt yields 0 when isForce is absent.
                            int isForce = result.optJSONObject("content").optInt("isForce");
                            UpdateDialog dialog = new UpdateDialog(activity);
                            // Only code 0 from the update dialog continues into the channel init.
                            // Any other code ends the flow here without calling the game's
                            // callback.
                            dialog.show(isForce, updateMsg, updateUrl, new ICallback() {
                                @Override
                                public void onFinished(int code, JSONObject result) {
                                    switch (code) {
                                        case 0:
                                            channelApi.getIAppStatus().init(activity, orientation, isLand, channelID, callback);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }

                    // Runs after every branch of the switch, including code 65 and unknown codes.
                    // Game start is therefore reported, with null user info, and Statistics is
                    // initialized whenever the delegate answers.
                    onUploadGameStart(activity, null);
                    Statistics.init(activity);
                }
            });

        }
    }

    /**
     * Reports code 1 on both the initialized gate and missing arguments. On a non-pure platform,
     * ChannelDelegate.login and the channel login both receive the same game callback, with the
     * delegate called first.
     */
    @Override
    public void login(Activity activity, ICallback callback) {
        if (!initialized) {
            Log.e("Login Fail : The Game is Not Initialized");
            callback.onFinished(1, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("Login Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(1, MyCommon.jsonMsg("参数不能为null"));
            }
        } else {
            Log.i("login Start");
            // Kept so that onLoginRsp can show its empty-argument message on this activity.
            loginActivity = activity;

            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().login(activity, callback);
            }
            channelApi.getIAppStatus().login(activity, callback);
        }

    }

    /**
     * Parses rspToken as JSON in one of two layouts, chosen by isBnMerge(initActivity). On success
     * it stores uid, cUid and token in UserInfo and reports code 7, and on any failure it reports
     * 8. An empty token or a null callback gets no callback, only a message shown on
     * loginActivity.
     */
    @Override
    public void onLoginRsp(String rspToken, ICallback callback) {
        if (!initialized) {
            Log.e("onLoginRsp Fail : The Game is Not Initialized");
            callback.onFinished(8, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (!TextUtils.isEmpty(rspToken) && callback != null) {
            Log.i("onLoginRsp Start : " + rspToken);
            JSONObject rspObject = null;
            // The expected layout here is {"ret":1,"content":{"user_id":...,"access_token":...}}.
            if (ChannelManager.getInstance().isBnMerge(initActivity)) {
                try {
                    rspObject = new JSONObject(rspToken);
                    if (rspObject.has("ret")) {
                        // ret defaults to 0, so only an explicit value of 1 goes on to read the
                        // content object.
                        int ret = rspObject.optInt("ret", 0);
                        if (ret == 1) {
                            if (rspObject.has("content") && rspObject.optJSONObject("content") != null) {
                                String bnUid = rspObject.optJSONObject("content").optString("user_id", "");
                                String token = rspObject.optJSONObject("content").optString("access_token", "");
                                String channelUid = "";
                                // The channel uid is whatever follows the first underscore. For
                                // example, "12_abc" gives "abc", "a_b_c" gives "b_c", and "12345"
                                // with no underscore is used whole.
                                if (bnUid.contains("_")) {
                                    channelUid = bnUid.substring(bnUid.indexOf("_") + 1, bnUid.length());
                                } else {
                                    channelUid = bnUid;
                                }

                                // An empty channelUid fails here too. For example, a user_id of
                                // "12_" yields "" after the underscore.
                                if (TextUtils.isEmpty(bnUid)
                                        || TextUtils.isEmpty(token)
                                        || TextUtils.isEmpty(channelUid)) {
                                    Log.e("onLoginRsp Fail : Parameter is Empty");
                                    callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                                } else {
                                    UserInfo.getInstance().setUid(bnUid);
                                    UserInfo.getInstance().setcUid(channelUid);
                                    UserInfo.getInstance().setToken(token);
                                    callback.onFinished(7, MyCommon.jsonMsg("回传数据成功"));
                                    // In this layout, the login upload and the delegate call
                                    // happen only on a non-pure platform, and only after the data
                                    // has been stored.
                                    if (!ChannelManager.getInstance().isPurePlatform(initActivity)) {
                                        onUploadLoginRsp(initActivity, null);
                                        ChannelDelegate.getInstance().onLoginRsp(rspToken, callback);
                                    }
                                }
                            } else {
                                Log.e("onLoginRsp Fail : Parameter is Empty");
                                callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                            }
                        } else {
                            Log.e("onLoginRsp Fail : Parameter is Empty");
                            callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                        }
                    } else {
                        Log.e("onLoginRsp Fail : Parameter is Empty");
                        callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("onLoginRsp Fail : Data Exception");
                    callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                }
                // Sits outside the try, so the channel receives the raw token whether parsing
                // succeeded, failed or threw. The game's callback can therefore be invoked again
                // after code 7 or 8.
                channelApi.getIAppStatus().onLoginRsp(rspToken, callback);
            } else {
                /**非BN Merge登录成功回调onUploadLoginRsp由YH_Common执行**/
                boolean loginOk = false;
                try {
                    // The expected layout here is
                    // {"userId":...,"accessToken":...,"sdkData":{"channelUid":...}}. A missing
                    // sdkData makes optJSONObject return null, so the chained call throws and the
                    // catch below reports code 8.
                    rspObject = new JSONObject(rspToken);
                    String uid = rspObject.optString("userId", "");
                    String token = rspObject.optString("accessToken", "");
                    String cUid = rspObject.optJSONObject("sdkData").optString("channelUid", "");
                    if (TextUtils.isEmpty(uid)
                            || TextUtils.isEmpty(token)
                            || TextUtils.isEmpty(cUid)) {
                        Log.e("onLoginRsp Fail : Parameter is Empty");
                        callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                    } else {
                        UserInfo.getInstance().setUid(uid);
                        UserInfo.getInstance().setcUid(cUid);
                        UserInfo.getInstance().setToken(token);
                        callback.onFinished(7, MyCommon.jsonMsg("回传数据成功"));
                        loginOk = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("onLoginRsp Fail : Data Exception");
                    callback.onFinished(8, MyCommon.jsonMsg("回传的数据异常 或 格式错误"));
                }

                // Only a response that this call stored is uploaded and forwarded.
                if (loginOk) {
                    // Unlike the merge layout, this path forwards to ChannelDelegate without
                    // checking for a pure platform.
                    onUploadLoginRsp(initActivity, null);
                    ChannelDelegate.getInstance().onLoginRsp(rspToken, callback);
                    channelApi.getIAppStatus().onLoginRsp(rspToken, callback);
                }
            }

        } else {
            Log.e("onLoginRsp Fail : Parameter Can Not Be Empty");
            // No callback is invoked here, since the callback may be the very argument that is
            // null.
            MyCommon.showText(loginActivity, "参数不能为null");
        }
    }

    /**
     * Reports code 22 on both the initialized gate and missing arguments. ChannelDelegate.logout
     * is always called before the channel logout, with no pure-platform check.
     */
    @Override
    public void logout(Activity activity, ICallback callback) {
        if (!initialized) {
            Log.e("Logout Fail : The Game is Not Initialized");
            callback.onFinished(22, MyCommon.jsonMsg("未初始化"));
            return;
        }

        if (activity == null || callback == null) {
            Log.e("Logout Fail : Parameter Can Not Be Empty");
            if (callback != null) {
                callback.onFinished(22, MyCommon.jsonMsg("参数不能为 null"));
            }
        } else {
            Log.i("Logout Start");
            ChannelDelegate.getInstance().logout(activity, callback);
            channelApi.getIAppStatus().logout(activity, callback);
        }
    }

    /**
     * Validates the input, then shows a progress dialog the user cannot cancel, and routes the
     * purchase by platform. A pure platform goes straight to the channel buy. One named platform
     * goes straight to the order request and the other straight to ChannelDelegate.buy. Any other
     * platform first asks ChannelDelegate.initC which of those two routes to take. Every failure
     * is reported as code 33, and every route ends by calling dismissProgressDialog.
     */
    @Override
    public void buy(Activity activity, HashMap<String, Object> map, ICallback callback) {
        if (!initialized) {
            Log.e("Buy Fail : The Game is Not Initialized");
            callback.onFinished(33, MyCommon.jsonData("未初始化", "", 33, className + ",buy()"));
            return;
        }

        if (activity == null || map == null || callback == null) {
            Log.e("Buy Fail : Parameter Can Not Be Empty");
            JSONObject data = MyCommon.jsonData("参数不能为 null", "", 33, className + ",buy()");
            if (callback != null) {
                callback.onFinished(33, data);
            }
            return;
        }

        // A call made while another purchase is in progress returns here without invoking its
        // callback.
        if (!buying) {
            // Shown with an indeterminate spinner and cancelable set to false, so only
            // dismissProgressDialog can close it.
            progressDialog = ProgressDialog.show(activity, null, "请求订单中，请稍候……", true, false);
            buying = true;
        } else {
            return;
        }

        Log.i("Buy Start");
        // This check runs after the dialog is shown, so its failure path must dismiss the dialog
        // itself.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("Buy Fail : 用户 UID 为 null");
            MyCommon.showText(activity, "用户信息异常 请尝试重新登陆");
            callback.onFinished(33, MyCommon.jsonData("当前用户 UserID 为 null", "", 33, className + ",buy()"));
            dismissProgressDialog();
            return;
        }

        // On these direct routes the dialog is dismissed as soon as the purchase is handed off,
        // without waiting for its result.
        if (ChannelManager.getInstance().isPurePlatform(activity)) {
            Log.i("Current Platform : PurePlatform");
            channelApi.getIAppStatus().buy(activity, map, callback);
            dismissProgressDialog();
            return;
        } else if (ChannelManager.getInstance().getPlatform().equals("bingniao")) {
            Log.i("Current Platform : bingniao");
            // No dismiss here, because the order callback in getOrderInfo2 closes the dialog when
            // the server answers.
            getOrderInfo2(activity, map, callback);
        } else if (ChannelManager.getInstance().getPlatform().equals("yinghun")) {
            Log.i("Current Platform : yinghun");
            ChannelDelegate.getInstance().buy(activity, map, callback);
            dismissProgressDialog();
            return;
        } else {
            // These three keys must be present in map. A missing one fails the purchase as 33.
            if (map.get("amount") == null || map.get("role_level") == null || map.get("vip_level") == null) {
                Log.e("Buy Fail : Parameter Can Not Be Empty");
                callback.onFinished(33, MyCommon.jsonData("参数不能为 null", "", 33, className + ",buy()"));
                dismissProgressDialog();
                return;
            }
            // toString is safe here only because the null check just above has already passed.
            final String amount = map.get("amount").toString();
            final String role_level = map.get("role_level").toString();
            final String vip_level = map.get("vip_level").toString();

            // Code 48 from initC sends the purchase to ChannelDelegate.buy and closes the dialog
            // right away. Any other code runs the full order flow, which closes the dialog when
            // its own reply arrives.
            final ICallback initC_Callback = new ICallback() {

                @Override
                public void onFinished(int code, JSONObject data) {
                    if (code == 48) {
                        ChannelDelegate.getInstance().buy(activity, map, callback);
                        dismissProgressDialog();
                    } else {
                        getOrderInfo2(activity, map, callback);
                    }
                }
            };

            // Besides ids and levels, this carries the encoded channel info and gameVersion.
            // gameVersion is read from the YH_VERSION config through initActivity, so it needs a
            // prior init call.
            RequestParams params = new RequestParams();
            params.put("gameId", ChannelManager.getInstance().getGameID());
            params.put("channelId", ChannelManager.getInstance().getChannelID());
            params.put("appId", ChannelManager.getInstance().getAppID());
            params.put("userId", UserInfo.getInstance().getUid());
            params.put("amount", amount);
            params.put("roleLevel", role_level);
            params.put("vipLevel", vip_level);
            params.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelInfo()));
            params.put("gameVersion", ChannelManager.getInstance().getChannelXml(YH_Common.getInitActivity(), "YH_VERSION"));
            ChannelDelegate.getInstance().initC(params, initC_Callback);
        }
    }

    /**
     * Builds a signed request from the purchase map and asks ChannelDelegate.getOrderInfo for an
     * order. On code 38 with order data, it adds the order fields to the caller's map and hands
     * the map to the channel buy. Otherwise it reports code 33 with the server's message. It
     * closes the progress dialog once the reply arrives, whatever the outcome.
     */
    public final void getOrderInfo2(final Activity activity, final HashMap<String, Object> map, final ICallback callback) {
        Log.i("GetOrderInfo Start");
        final ICallback orderCallback = new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                if (code == 38) {
                    String yh_order_id = data.optString("orderId", "");
                    String sign = data.optString("sign", "");
                    String notifyUrl = data.optString("notifyUrl", "");
                    String rate = data.optString("exchangeRate", "");

                    // The order is rejected only when orderId, sign and notifyUrl are all empty.
                    // If orderId is present but sign is empty, the flow continues and an empty
                    // sign is put into the map.
                    if (TextUtils.isEmpty(yh_order_id)
                            && TextUtils.isEmpty(sign)
                            && TextUtils.isEmpty(notifyUrl)) {

                        MyCommon.showText(activity, "订单数据异常");
                        JSONObject newData = MyCommon.jsonData("订单数据异常", "", 33, className + ",getOrderInfo()");
                        callback.onFinished(33, newData);

                    } else {
                        // Writes into the caller's own HashMap, so the game's map still carries
                        // these four keys after the call.
                        map.put("yh_order_id", yh_order_id);
                        map.put("sign", sign);
                        map.put("yh_notify_url", notifyUrl);
                        map.put("rate", rate);

                        channelApi.getIAppStatus().buy(activity, map, callback);
                    }

                } else {
                    MyCommon.showText(activity, data.optString("msg"));
                    JSONObject newData = MyCommon.jsonData(data.optString("msg"), "", 33, className + ",getOrderInfo()");
                    callback.onFinished(33, newData);
                }

                // Runs on both branches, closing the dialog and clearing buying for the next
                // purchase.
                dismissProgressDialog();
            }
        };

        String info = HttpParam.map2JsonURLEncodeString(Statistics.getInfo());
        // This is a raw Map, and map.get returns null for any key the game left out, so such
        // entries are stored as null values.
        Map params = new HashMap();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("roleUid", map.get("role_id"));
        params.put("roleName", map.get("role_name"));
        params.put("serverId", map.get("server_id"));
        params.put("productId", map.get("product_id"));
        params.put("productName", map.get("product_name"));
        params.put("productCount", map.get("product_count"));
        params.put("amount", map.get("amount"));
        params.put("notifyUrl", map.get("notify_url"));
        params.put("cpOrderId", map.get("cp_order_id"));
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("callbackInfo", map.get("callback_info"));
        params.put("channel", HttpParam.map2JsonURLEncodeString(Statistics.getChannelInfo()));
        params.put("info", info);
        // The signature covers only the entries added so far. sandbox is put in after getSign has
        // run, so it is not among the values signed.
        params.put("sign", MyCommon.getSign(params));

        // Read from the YH_IS_SANDBOX config through initActivity. When that value is empty, the
        // integer 2 is sent instead.
        String sandbox = ChannelManager.getInstance().getChannelXml(YH_Common.getInitActivity(), "YH_IS_SANDBOX");
        if (!TextUtils.isEmpty(sandbox)) {
            params.put("sandbox", sandbox);
        } else {
            params.put("sandbox", 2);
        }

        RequestParams rparams = new RequestParams(MyCommon.getMapString(params));
        ChannelDelegate.getInstance().getOrderInfo(rparams, orderCallback);
    }

    /**
     * Clears buying only when the dialog exists and is still showing. Any exception thrown while
     * dismissing is printed and swallowed.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                buying = false;
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless ChannelManager has a game spirit URL. It also treats a null initActivity
     * as invalid input, which stands in for an init check because initialized itself is not tested
     * here.
     */
    @Override
    public void showGameSpirit(Activity activity) {
        if (TextUtils.isEmpty(ChannelManager.getInstance().getGameSpiritUrl())) {
            Log.e("ShowGameSpirit Fail : URL IS NULL");
            return;
        }

        if (activity == null || initActivity == null) {
            Log.e("ShowGameSpirit Fail : Parameter Can Not Be Empty");
        } else {
            Log.i("ShowGameSpirit Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().showGameSpirit(activity);
            }
            channelApi.getIAppStatus().showGameSpirit(activity);
        }
    }

    /**
     * Invalid arguments, including a null initActivity, are only logged, and the callback is not
     * called. On a non-pure platform, the delegate and the channel both receive the same exit
     * callback.
     */
    @Override
    public void exit(Activity activity, final ICallback callback) {
        if (activity == null || callback == null || initActivity == null) {
            Log.e("ExitGame Fail : Parameter Can Not Be Empty");
        } else {
            Log.i("Exit Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().exit(activity, callback);
            }
            channelApi.getIAppStatus().exit(activity, callback);
        }
    }

    /**
     * All the lifecycle hooks from here down share one pattern. A null activity is only logged. On
     * a non-pure platform ChannelDelegate is called first, and then the channel implementation
     * always receives the call.
     */
    @Override
    public void onCreate(Activity activity) {
        if (activity != null) {
            Log.i("onCreate Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onCreate(activity);
            }
            channelApi.getIAppStatus().onCreate(activity);
        } else {
            Log.e("onCreate Activity Null");
        }
    }

    /**
     * Same null-activity and ordering rule as onCreate: the delegate first on a non-pure platform,
     * then the channel.
     */
    @Override
    public void onStart(Activity activity) {
        if (activity != null) {
            Log.i("onStart Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onStart(activity);
            }
            channelApi.getIAppStatus().onStart(activity);
        } else {
            Log.e("onStart Activity Null");
        }
    }

    /**
     * Same forwarding order as the other lifecycle hooks, and it is skipped entirely when activity
     * is null.
     */
    @Override
    public void onRestart(Activity activity) {
        if (activity != null) {
            Log.i("onRestart Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onRestart(activity);
            }
            channelApi.getIAppStatus().onRestart(activity);
        } else {
            Log.e("onRestart Activity Null");
        }
    }

    /**
     * Forwarded in the same order as onResume, the delegate first on a non-pure platform, then the
     * channel.
     */
    @Override
    public void onPause(Activity activity) {
        if (activity != null) {
            Log.i("onPause Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onPause(activity);
            }
            channelApi.getIAppStatus().onPause(activity);
        } else {
            Log.e("onPause Activity Null");
        }
    }

    /**
     * Same rule as the other hooks: a null activity is logged, otherwise the delegate is called
     * first on a non-pure platform.
     */
    @Override
    public void onResume(Activity activity) {
        if (activity != null) {
            Log.i("onResume Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onResume(activity);
            }
            channelApi.getIAppStatus().onResume(activity);
        } else {
            Log.e("onResume Activity Null");
        }
    }

    /**
     * Skipped when activity is null, otherwise forwarded to the delegate (non-pure only) and then
     * to the channel.
     */
    @Override
    public void onStop(Activity activity) {
        if (activity != null) {
            Log.i("onStop Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onStop(activity);
            }
            channelApi.getIAppStatus().onStop(activity);
        } else {
            Log.e("onStop Activity Null");
        }

    }

    /**
     * Same forwarding order as the other hooks. Only a null activity stops it.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (activity != null) {
            Log.i("onDestroy Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onDestroy(activity);
            }
            channelApi.getIAppStatus().onDestroy(activity);
        } else {
            Log.e("onDestroy Activity Null");
        }
    }

    /**
     * Only activity is checked, and intent is forwarded to both backends as received, even when it
     * is null.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activity != null) {
            Log.i("onNewIntent Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onNewIntent(activity, intent);
            }
            channelApi.getIAppStatus().onNewIntent(activity, intent);
        } else {
            Log.e("onNewIntent Activity Null");
        }
    }

    /**
     * hasFocus is logged and passed through unchanged to both backends.
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activity != null) {
            Log.i("onWindowFocusChanged Start , hasFocus : " + hasFocus);
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onWindowFocusChanged(activity, hasFocus);
            }
            channelApi.getIAppStatus().onWindowFocusChanged(activity, hasFocus);
        } else {
            Log.e("onWindowFocusChanged Activity Null");
        }
    }

    /**
     * The log line includes data's string form, and all four arguments are forwarded unchanged.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity != null) {
            Log.i("onActivityResult Start , requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            }
            channelApi.getIAppStatus().onActivityResult(activity, requestCode, resultCode, data);
        } else {
            Log.e("onActivityResult Activity Null");
        }
    }

    /**
     * Has no initialized or user id gate, so it can run from init's callback before either exists.
     * A null userInfo is accepted and forwarded.
     */
    @Override
    public void onUploadGameStart(Activity gameApp, HashMap<String, Object> userInfo) {
        if (gameApp != null) {
            Log.i("onUploadGameStart Start");
            if (!ChannelManager.getInstance().isPurePlatform(gameApp)) {
                ChannelDelegate.getInstance().onUploadGameStart(gameApp, userInfo);
            }
            channelApi.getIAppsYH_Update().onUploadGameStart(gameApp, userInfo);
        } else {
            Log.e("onUploadGameStart Parameter is empty , info = " + userInfo);
        }
    }

    /**
     * Requires initialized and a stored user id, and it returns silently when either is missing. A
     * null userInfo is allowed because onLoginRsp passes null. The report goes to
     * getIAppsYH_Update.
     */
    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onUploadLoginRsp Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadLoginRsp Fail : UsetID 为 null ");
            return;
        }

        if (activity != null) {
            Log.i("onUploadLoginRsp Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onUploadLoginRsp(activity, userInfo);
            }
            channelApi.getIAppsYH_Update().onUploadLoginRsp(activity, userInfo);
        } else {
            Log.e("onUploadLoginRsp Parameter is empty , info = ");
        }

    }

    /**
     * Same gates as onUploadLoginRsp, and userInfo must also be non-null. The report goes to
     * getIAppsUpdate.
     */
    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onUploadCreateRole Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUploadCreateRole Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && userInfo != null) {
            Log.i("onUploadCreateRole Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onUploadCreateRole(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onUploadCreateRole(activity, userInfo);
        } else {
            Log.e("onUploadCreateRole Parameter is empty , userInfo = " + userInfo);
        }
    }

    /**
     * Gated on initialized and the user id, like the other role reports, and it needs non-null
     * userInfo. It is sent to getIAppsUpdate.
     */
    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onLoginRoleInfo Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onLoginRoleInfo Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && userInfo != null) {
            Log.i("onLoginRoleInfo Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onLoginRoleInfo(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onLoginRoleInfo(activity, userInfo);
        } else {
            Log.e("onLoginRoleInfo Parameter is empty , userInfo = " + userInfo);
        }
    }

    /**
     * Same gates and argument checks as onLoginRoleInfo, and the report goes to getIAppsUpdate.
     */
    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> userInfo) {
        if (!initialized) {
            Log.e("onUpdateRoleInfo Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onUpdateRoleInfo Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && userInfo != null) {
            Log.i("onUpdateRoleInfo Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onUpdateRoleInfo(activity, userInfo);
            }
            channelApi.getIAppsUpdate().onUpdateRoleInfo(activity, userInfo);
        } else {
            Log.e("onUpdateRoleInfo Parameter is empty , userInfo = " + userInfo);
        }
    }

    /**
     * Requires both userInfo and orderInfo, in addition to initialized and the stored user id.
     */
    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
        if (!initialized) {
            Log.e("onBuyItem Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onBuyItem Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && userInfo != null && orderInfo != null) {
            Log.i("onBuyItem Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onBuyItem(activity, userInfo, orderInfo);
            }
            channelApi.getIAppsUpdate().onBuyItem(activity, userInfo, orderInfo);
        } else {
            Log.e("onBuyItem Parameter is empty , userInfo = " + userInfo + ", orderInfo = " + orderInfo);
        }
    }

    /**
     * Requires orderInfo along with the usual gates, and it reports through getIAppsYH_Update
     * rather than getIAppsUpdate.
     */
    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
        if (!initialized) {
            Log.e("onPayFail Fail : The Game is Not Initialized");
            return;
        }

        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            Log.e("onPayFail Fail : UsetID 为 null ");
            return;
        }

        if (activity != null && orderInfo != null) {
            Log.i("onPayFail Start");
            if (!ChannelManager.getInstance().isPurePlatform(activity)) {
                ChannelDelegate.getInstance().onPayFail(activity, orderInfo);
            }
            channelApi.getIAppsYH_Update().onPayFail(activity, orderInfo);
        } else {
            Log.e("onPayFail Parameter is empty , orderInfo = " + orderInfo);
        }
    }
}
