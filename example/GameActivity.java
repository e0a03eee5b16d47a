/*
 * Drives one session of the SDK from a game's Activity. onCreate hands the Activity to the SDK and
 * then chains init, login, the game server's answer and play through callbacks, so each step
 * starts only after the previous one has answered. Every answer passes through print, which logs
 * the call's code and data and then runs the next step, if there is one. Each lifecycle override
 * calls super first and then passes the same event to the shared SDK object. logout and exit are
 * public so the player's controls can call them at any time after creation.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * A game's Activity doing the host's part: it forwards its lifecycle to the SDK, calls the SDK
 * in a game's order and prints every answer. logout() and exit() are the player's buttons.
 */
public class GameActivity extends Activity {

    /**
     * The one shared SDK object. Every call here goes through it, so state set during init and
     * login is seen later by play, logout and exit.
     */
    private final YH_Platform sdk = YH_Platform.getInstance();

    /** Prints the answer, then goes on with the game. */
    private ICallback print(final String call, final Runnable next) {
        // next runs for every code, not only for success, so the chain does not branch on the
        // answer. A null next ends the chain after the print.
        return new ICallback() {
            @Override
            public void onFinished(int code, JSONObject result) {
                System.out.println(call + " -> " + code + " " + result);
                if (next != null) {
                    next.run();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk.onCreate(this);
        // The chain starts here: init, then login, then onLoginRsp with the game server's answer,
        // then play.
        sdk.init(this, YH_Platform.LANDSCAPE, true, "10", print("init", new Runnable() {
            @Override
            public void run() {
                // login starts only inside init's callback, so it never runs before init has
                // answered.
                sdk.login(GameActivity.this, new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject account) {
                        System.out.println("login -> " + code + " " + account);
                        // The channel's account is turned into the game server's answer string,
                        // and onLoginRsp receives that string. play runs once onLoginRsp has
                        // answered.
                        sdk.onLoginRsp(gameServerLogin(account), print("onLoginRsp", new Runnable() {
                            @Override
                            public void run() {
                                play();
                            }
                        }));
                    }
                });
            }
        }));
    }

    /** What the game's own server answers once it has checked the channel's token. */
    private String gameServerLogin(JSONObject account) {
        // optString gives "" when the key is absent. With game id G and channel uid test_account,
        // the userId becomes "G_test_account"; with no channel uid it ends in "_".
        String channelUid = account.optString("channelUid");
        try {
            JSONObject sdkData = new JSONObject().put("channelUid", channelUid);
            return new JSONObject().put("userId", sdk.getGameID() + "_" + channelUid)
                    .put("accessToken", account.optString("token")).put("sdkData", sdkData).toString();
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException. It is rethrown unchecked, so the
            // chain stops instead of passing on a half-built answer.
            throw new IllegalStateException(e);
        }
    }

    private void play() {
        // One role map is reported three times: as a created role, as the logged-in role and as an
        // update.
        HashMap<String, Object> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "剑客");
        role.put("role_level", 12);
        role.put("server_id", "s1");
        sdk.onUploadCreateRole(this, role);
        sdk.onLoginRoleInfo(this, role);
        sdk.onUpdateRoleInfo(this, role);

        // The order starts as a copy of the role, so role_id, server_id and the other role fields
        // travel with the purchase, and role itself stays unchanged for onBuyItem.
        HashMap<String, Object> order = new HashMap<>(role);
        order.put("product_id", "gem60");
        order.put("product_name", "60 宝石");
        order.put("product_count", 1);
        order.put("amount", 6);
        order.put("vip_level", 1);
        order.put("notify_url", "http://game.example/notify");
        // The current time in milliseconds after "cp" gives each run a different game-side order
        // id.
        order.put("cp_order_id", "cp" + System.currentTimeMillis());
        order.put("callback_info", "r1@s1");
        // The purchase is reported before buy starts payment.
        sdk.onBuyItem(this, role, order);
        sdk.buy(this, order, print("buy", new Runnable() {
            @Override
            public void run() {
                // The game-spirit page opens only after buy has answered, whatever its code.
                sdk.showGameSpirit(GameActivity.this);
            }
        }));
    }

    public void logout() {
        // A null next: the logout answer is only printed.
        sdk.logout(this, print("logout", null));
    }

    public void exit() {
        sdk.exit(this, print("exit", new Runnable() {
            @Override
            public void run() {
                // The Activity finishes only once exit has answered.
                finish();
            }
        }));
    }

    /**
     * Each lifecycle forward comes after super, so the SDK always sees an event the framework has
     * already handled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdk.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }
}
