/*
 * Handles the platform's side of the SDK by talking to the platform server over HTTP. Every
 * request goes through post, which builds the URL from the YH_SERVER_URL setting and turns both
 * answers and network failures into one ICallback call with a code. gameParams supplies the game,
 * channel and app ids that init and reports share. Reports also carry the uid from UserInfo, and
 * their answers only reach the log. init first hands the Activity to ChannelManager, then asks
 * /init and stores what the answer's content holds.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The platform's own side of the calls: config, orders, its own payment and the reports, all asked
 * of the platform server at the game's YH_SERVER_URL setting. Login, logout, exit and the
 * lifecycle calls are answered by the channel, so here they are only logged.
 */
public class ChannelDelegate implements IAppStatus, IAppStatus.Update, IAppStatus.YH_Update {

    private static final ChannelDelegate instance = new ChannelDelegate();

    /**
     * One HTTP client shared by every request this class sends.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Reports expect nothing back but a log line.
     */
    private final ICallback reportLog = new ICallback() {
        @Override
        public void onFinished(int code, JSONObject result) {
            Log.d("Report Answer : " + code + " " + result);
        }
    };

    public static ChannelDelegate getInstance() {
        return instance;
    }

    /**
     * Posts to the platform server and answers with the server's code and its whole answer, or with
     * failCode and a msg when no answer comes.
     */
    private void post(final String path, RequestParams params, final int failCode, final ICallback callback) {
        // The URL is the setting followed by the path: a setting S and the path /init give S/init.
        // The setting is read with the Activity that YH_Common kept from init.
        String url = ChannelManager.getInstance().getChannelXml(YH_Common.getInitActivity(), "YH_SERVER_URL") + path;
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A JSON answer without a code field counts as failCode; /init answering {} gives
                // 65. The whole answer is passed on unchanged.
                callback.onFinished(response.optInt("code", failCode), response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The JSON failure form is sent to the string form, so both kinds of failure end
                // in the same log line and callback; a null errorResponse becomes "null".
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("Platform Server " + path + " Fail : " + statusCode + " " + throwable);
                // Callers get failCode with a msg and never see the HTTP status.
                callback.onFinished(failCode, MyCommon.jsonMsg("网络异常，请稍后重试"));
            }
        });
    }

    private RequestParams gameParams() {
        RequestParams params = new RequestParams();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        return params;
    }

    /**
     * Sends one report to the platform server; info may be null.
     */
    public void report(String type, Map<String, Object> info) {
        // A null info is sent as "{}"; any other map is sent as JSON text. The answer goes only to
        // reportLog, and -1 is its code when no answer comes.
        RequestParams params = gameParams();
        params.put("type", type);
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("info", info == null ? "{}" : new JSONObject(info).toString());
        post("/report", params, -1, reportLog);
    }

    /**
     * Asks the platform server for the game's config: 0 enter, 1 notice, 2 update, 65 failure.
     * The platform, game-spirit address and init data are kept whatever the code.
     */
    @Override
    public void init(Activity activity, int orientation, boolean isLand, String channelID, final ICallback callback) {
        // ChannelManager gets the Activity before any id is read for the request.
        ChannelManager.getInstance().init(activity);
        RequestParams params = gameParams();
        params.put("gameVersion", ChannelManager.getInstance().getChannelXml(activity, "YH_VERSION"));
        params.put("sdkVersion", ChannelManager.getInstance().getMySDKVersion());
        post("/init", params, 65, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject result) {
                // When the answer has no content object, nothing is stored. The callback still
                // gets the code in every case.
                JSONObject content = result.optJSONObject("content");
                if (content != null) {
                    ChannelManager.getInstance().setPlatform(content.optString("platform"));
                    ChannelManager.getInstance().setGameSpiritUrl(content.optString("gameSpiritUrl"));
                    ChannelManager.getInstance().setInitData(content);
                }
                callback.onFinished(code, result);
            }
        });
    }

    /**
     * 38 with orderId, sign, notifyUrl and exchangeRate, or another code with the server's msg.
     */
    public void getOrderInfo(RequestParams params, ICallback callback) {
        // 33 is the code passed on when the server gives none or cannot be reached.
        post("/order", params, 33, callback);
    }

    /**
     * 48 when the platform's own payment applies to this order.
     */
    public void initC(RequestParams params, ICallback callback) {
        // Same path handling as getOrderInfo, with 33 as the code when no answer comes.
        post("/initC", params, 33, callback);
    }

    /**
     * The platform's own payment. The answer carries msg, yh_order_id, code and class, as the
     * pay-failure report reads them.
     */
    @Override
    public void buy(Activity activity, HashMap<String, Object> order, final ICallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("productId", order.get("product_id"));
        params.put("amount", order.get("amount"));
        params.put("cpOrderId", order.get("cp_order_id"));
        // The sign covers the seven fields put so far; a field added after this line would not be
        // signed.
        params.put("sign", MyCommon.getSign(params));
        // 37 is the code when no answer comes.
        post("/pay", new RequestParams(MyCommon.getMapString(params)), 37, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject result) {
                // The server's orderId becomes the answer's order id, the code is passed on, and
                // the last argument names where the answer came from.
                callback.onFinished(code, MyCommon.jsonData(result.optString("msg"), result.optString("orderId"), code, "ChannelDelegate,buy()"));
            }
        });
    }

    @Override
    public void showGameSpirit(Activity activity) {
        // Opens the address that init stored, in whichever app handles the view Intent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ChannelManager.getInstance().getGameSpiritUrl())));
    }

    @Override
    public void login(Activity activity, ICallback callback) {
        Log.d("ChannelDelegate login");
    }

    @Override
    public void onLoginRsp(String rspResult, ICallback callback) {
        Log.d("ChannelDelegate onLoginRsp");
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
        Log.d("ChannelDelegate logout");
    }

    @Override
    public void exit(Activity activity, ICallback callback) {
        Log.d("ChannelDelegate exit");
    }

    @Override
    public void onCreate(Activity activity) {
        Log.d("ChannelDelegate onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        Log.d("ChannelDelegate onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d("ChannelDelegate onRestart");
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("ChannelDelegate onPause");
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("ChannelDelegate onResume");
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("ChannelDelegate onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("ChannelDelegate onDestroy");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d("ChannelDelegate onNewIntent");
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Log.d("ChannelDelegate onWindowFocusChanged");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("ChannelDelegate onActivityResult");
    }

    /**
     * Each report method chooses only the type string; report adds the ids and the uid.
     */
    @Override
    public void onUploadGameStart(Activity activity, HashMap<String, Object> userInfo) {
        report("gameStart", userInfo);
    }

    @Override
    public void onUploadLoginRsp(Activity activity, HashMap<String, Object> userInfo) {
        // A copy keeps the caller's map unchanged, and a null map becomes an empty one. channelUid
        // from UserInfo overwrites any value the caller put.
        HashMap<String, Object> info = userInfo == null ? new HashMap<String, Object>() : new HashMap<>(userInfo);
        info.put("channelUid", UserInfo.getInstance().getcUid());
        report("login", info);
    }

    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        report("createRole", roleInfo);
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        report("loginRole", roleInfo);
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        report("updateRole", roleInfo);
    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> gameInfo, HashMap<String, Object> buyInfo) {
        // gameInfo must not be null. buyInfo's values overwrite shared keys; GameActivity's order
        // is a copy of its role, so those values match anyway.
        HashMap<String, Object> info = new HashMap<>(gameInfo);
        info.putAll(buyInfo);
        report("buyItem", info);
    }

    @Override
    public void onPayFail(Activity activity, HashMap<String, Object> orderInfo) {
        report("payFail", orderInfo);
    }
}
