/*
 * Plays a whole session of GameActivity under Robolectric against a local platform server. It sets
 * up the Activity so the init-to-buy chain runs, then waits for each visible effect in turn: the
 * started game-spirit page, the exit dialog, finishing, and the server's exit report. await idles
 * the main looper between checks, because work posted there runs only when the looper is idled.
 * The server is stopped in finally, so a failed wait still releases it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PlatformServer;

/**
 * Runs GameActivity under Robolectric against the stand-in platform server, playing the system
 * and the player: it opens the game, comes back from the game-spirit page, logs out, exits and
 * confirms. Not one of the tests: mvn -q test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(PlatformServer.PORT, Paths.get("stubs/games.properties"));
        try {
            // setup runs create, start and resume, so onCreate's init chain begins here.
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            GameActivity game = controller.get();
            // The page Intent appears only after buy has answered and showGameSpirit has started
            // an activity.
            Intent page = await(() -> shadowOf(game).getNextStartedActivity());
            System.out.println("showGameSpirit -> opened " + page.getDataString());
            // Takes the Activity to the background and back, so every forwarded lifecycle call
            // runs once.
            controller.pause().stop().restart().start().resume();

            game.logout();
            game.exit();
            AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
            System.out.println("exit dialog: " + shadowOf(dialog).getMessage());
            // Pressing the positive button is what lets the exit chain go on to finish.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> game.isFinishing() ? game : null);
            controller.pause().stop().destroy();
            // Waits until the server has recorded a line starting with "report exit", which is the
            // exit event's report.
            await(() -> server.reports.stream().filter(line -> line.startsWith("report exit")).findFirst().orElse(null));
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the value is there, for ten seconds at most. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The looper is idled once before the first check, so work that is already posted runs
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        T found;
        // null means not there yet. With a 20 ms sleep and a 10 s deadline, that is at most about
        // 500 rounds before the AssertionError.
        while ((found = value.get()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the example stopped waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return found;
    }
}
