/*
 * Helpers for tests that need real background threads to finish, and for tests that start several
 * screens. Those tests collect their controllers in Screens so that a JUnit rule can end them
 * after each test.
 */
package galdafen.jalvelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start command.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Lets background threads (Picasso, downloads, AsyncTasks) run for about ms milliseconds while
     * the main looper delivers what they post.
     */
    public static void settle(long ms) throws InterruptedException {
        // The wait is rounded up to whole 50 ms steps: ms 120 gives steps at 0, 50 and 100, so 150
        // ms in all, and ms 0 or below gives none.
        for (long waited = 0; waited < ms; waited += 50) {
            // The real sleep lets other threads make progress; idleFor then advances the main
            // looper's clock by the same step and runs what they posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The screens a test starts, destroyed after it: AppEvents is one bus for the whole run, so a
     * screen left alive would keep receiving the next tests' events.
     */
    public static class Screens extends ExternalResource {
        private final List<ActivityController<?>> controllers = new ArrayList<>();

        /**
         * Builds and sets up the screen, and records its controller in start order for after.
         */
        public ActivityController<? extends Activity> start(Class<? extends Activity> type, Intent intent) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            return controller;
        }

        @Override
        protected void after() {
            for (ActivityController<?> controller : controllers) {
                // Screens a test already destroyed itself are skipped, so only those still alive
                // are taken through pause, stop and destroy.
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        }
    }
}
