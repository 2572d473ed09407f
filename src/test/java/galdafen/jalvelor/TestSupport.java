package galdafen.jalvelor;

import android.os.Looper;

import java.time.Duration;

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
        for (long waited = 0; waited < ms; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
