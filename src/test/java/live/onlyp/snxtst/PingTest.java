/*
 * Checks that Ping.start reports to the API right away and again a minute later. apiLog fetches
 * the recorded call log over HTTP and count counts the lines that end in a given text.
 * volleyThreads counts live NetworkDispatcher threads, which lets the test see that the second
 * ping starts no new request queue.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.NetworkDispatcher;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PingTest {

    /** The calls the app's API stand-in has recorded, one a line. */
    static String apiLog() {
        try (InputStream in = new URL("https://iptvapi.example/log").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure reads as an empty log, so count returns 0 and the await keeps polling
            // instead of throwing.
            return "";
        }
    }

    private static int count(String line) {
        // Each match must follow a space and end a line. The -1 limit keeps trailing empty pieces,
        // so the number of pieces minus one equals the number of matches; a log holding the line
        // twice splits into 3 pieces and gives 2.
        return apiLog().split(" " + line + "\n", -1).length - 1;
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void pingsWithAppKeyAndUsernameNowAndEveryMinute() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        // nanoTime makes the username unique, so pings from other tests in the same log are not
        // counted.
        String user = "viewer" + System.nanoTime();
        String line = "ping " + context.getString(R.string.app_key) + " " + user;

        Ping.start(context, user);
        XtreamSyncTest.await(() -> count(line) == 1);
        long threads = volleyThreads();
        // Advancing the main looper by a minute of fake time is what fires the second, scheduled
        // ping.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        XtreamSyncTest.await(() -> count(line) == 2);
        assertEquals(2, count(line));
        // Every ping goes through the same request queue: no new dispatcher threads a minute.
        assertEquals(threads, volleyThreads());
    }
}
