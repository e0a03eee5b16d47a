/*
 * Gives every test class one shared platform server, started on PlatformServer.PORT and refilled
 * from stubs/games.properties before each test. The @Before reset also clears reports, paid flags,
 * the stored uid, the cached channel config, any progress dialog and the init status, because the
 * SDK's singletons keep them between tests. The helpers start a call, then poll the main looper
 * until an answer or a report arrives.
 */
package prj.iyinghun.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.test.TestChannel;
import stubs.PlatformServer;

/**
 * One stand-in platform server for the whole run, its data and the SDK's state reset before each
 * test, and a fresh game Activity. The SDK's singletons live on from test to test.
 */
public abstract class SdkTestSupport {

    /**
     * The path is relative to the working directory and is read both when the server starts and at
     * each reset.
     */
    private static final Path GAMES = Paths.get("stubs/games.properties");

    /** The plain login response of the game's server. */
    protected static final String PLAIN = "{\"userId\":\"u1001\",\"accessToken\":\"t1\",\"sdkData\":{\"channelUid\":\"test_account\"}}";

    protected static PlatformServer server;
    protected Activity activity;

    /** Records every answer a call gives. */
    protected static class Answer implements ICallback {
        /**
         * Every code is kept, so a test can tell one answer from several, while result holds only
         * the latest.
         */
        final List<Integer> codes = new ArrayList<>();
        JSONObject result;

        @Override
        public void onFinished(int code, JSONObject result) {
            codes.add(code);
            this.result = result;
        }

        int code() {
            // -1 means no answer has come yet.
            return codes.isEmpty() ? -1 : codes.get(codes.size() - 1);
        }
    }

    @Before
    public void resetSdk() throws Exception {
        // The field is static, so the server is started only once and outlives each test.
        if (server == null) {
            server = new PlatformServer(PlatformServer.PORT, GAMES);
        }
        // Clearing before loading drops properties an earlier test added, such as 1001.notice.
        server.games.clear();
        try (Reader reader = Files.newBufferedReader(GAMES)) {
            server.games.load(reader);
        }
        server.reports.clear();
        server.setPaid(false);
        TestChannel.setPaid(false);
        UserInfo.getInstance().setUid(null);
        setChannelConfig(null);
        YH_Common.dismissProgressDialog();
        // Without this, a game initialized in an earlier test would make init answer 64 and let
        // login through.
        YH_Common.getInstance().setInitStatus(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Replaces the cached channel config; null reads the settings again. */
    protected static void setChannelConfig(String json) throws Exception {
        // The ChannelManager singleton's private config field is written through reflection, and
        // the value lasts until the next reset.
        Field config = ChannelManager.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(ChannelManager.getInstance(), json);
    }

    protected Answer init() {
        Answer answer = new Answer();
        YH_Platform.getInstance().init(activity, YH_Platform.LANDSCAPE, true, "10", answer);
        // Returns after the first answer. Init that stops at a dialog needing a click would time
        // out here.
        waitFor(answer);
        return answer;
    }

    /** Init, then the plain login response of the game's server. */
    protected void initAndLogin() {
        assertEquals(63, init().code());
        loginRsp();
    }

    protected static void loginRsp() {
        Answer answer = new Answer();
        YH_Platform.getInstance().onLoginRsp(PLAIN, answer);
        // Fails the calling test unless the plain response answers 7.
        assertEquals(7, answer.code());
    }

    protected static HashMap<String, Object> order() {
        HashMap<String, Object> order = new HashMap<>();
        order.put("role_id", "r1");
        order.put("role_name", "剑客");
        order.put("server_id", "s1");
        order.put("product_id", "gem60");
        order.put("product_name", "60 宝石");
        order.put("product_count", 1);
        order.put("amount", 6);
        order.put("role_level", 12);
        order.put("vip_level", 1);
        order.put("notify_url", "http://game.example/notify");
        order.put("cp_order_id", "cp1");
        order.put("callback_info", "extra");
        return order;
    }

    protected static Answer buy(Activity activity, HashMap<String, Object> order) {
        Answer answer = new Answer();
        YH_Platform.getInstance().buy(activity, order, answer);
        waitFor(answer);
        return answer;
    }

    protected static void waitFor(Answer answer) {
        waitUntil(() -> !answer.codes.isEmpty());
    }

    protected static String waitForReport(String type) {
        waitUntil(() -> report(type) != null);
        return report(type);
    }

    protected static String report(String type) {
        synchronized (server.reports) {
            // Returns the first line that starts with report, the type and a space, or null. The
            // trailing space keeps pay from matching payFail.
            return server.reports.stream().filter(line -> line.startsWith("report " + type + " ")).findFirst().orElse(null);
        }
    }

    /** Runs the main looper, where the platform server's answers arrive, until done. */
    protected static void waitUntil(BooleanSupplier done) {
        // Fails with "timed out" after 10 seconds. Between checks it sleeps 20 ms and idles the
        // main looper so that posted answers are delivered.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
