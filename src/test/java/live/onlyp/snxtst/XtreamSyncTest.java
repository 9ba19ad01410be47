/*
 * Holds the sign-in and wait helpers the other tests share, plus one test of the full Xtream sync.
 * signIn calls StandIns.start and writes the encrypted account to the IPTVsnxtstData preferences.
 * await pumps the main looper every 50 ms until a condition holds and fails after 30 seconds. The
 * sync test creates MainActivity and waits until every table reaches its expected size and each
 * channel with an EPG id has a current programme. It then checks the home movie row, and checks
 * that each channel's cached programme matches the one airing now.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.SecretKey;

import live.onlyp.snxtst.db.AppDatabase;
import live.onlyp.snxtst.db.Channel;
import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.EpgProgram;
import live.onlyp.snxtst.db.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class XtreamSyncTest {

    /** Starts the stand-ins and stores the account as LoginActivity does: each value encrypted with the Scytale key "IPTVsnxtst". */
    static void signIn(Context context, String homeCategory) {
        // Without a server argument, the account points at localhost port 8080.
        signIn(context, homeCategory, "http://localhost:8080/");
    }

    static void signIn(Context context, String homeCategory, String server) {
        StandIns.start();
        Store store = new Store(context);
        // The key is generated once and reused, so values written by an earlier sign-in with the
        // same key stay readable.
        if (!store.hasKey("IPTVsnxtst")) {
            store.generateSymmetricKey("IPTVsnxtst", null);
        }
        SecretKey key = store.getSymmetricKey("IPTVsnxtst", null);
        Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
        // commit writes synchronously, unlike apply, so an activity built right afterwards already
        // sees the account.
        context.getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE).edit()
                .putString("serverURL", crypto.encrypt(server, key))
                .putString("username", crypto.encrypt("test", key))
                .putString("password", crypto.encrypt("test", key))
                .putString("expireDate", crypto.encrypt("31/12/2099", key))
                .putString("homeCategory", crypto.encrypt(homeCategory, key))
                .putString("signalingServer", crypto.encrypt(context.getString(R.string.signaling_server), key))
                .commit();
    }

    /**
     * The condition is tested before each pause, so await returns at once when it already holds.
     * Idling the main looper runs posted callbacks, and the sleep gives background threads time to
     * work.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once 30 000 ms have passed since the call.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void syncFillsEveryTableAndTheProgrammeOnNow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "2");
        AppDatabase db = DatabaseClient.getInstance(context).getAppDatabase();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // The expected sizes are 3 channel categories, 2 movie and 2 series categories, and 7
        // channels, and a channel whose EPG id is empty needs no current programme.
        await(() -> main.moviesLoaded && main.seriesLoaded && db.channelCategoryDao().getAll().size() == 3
                && db.movieCategoryDao().getAll().size() == 2 && db.seriesCategoryDao().getAll().size() == 2
                && db.channelDao().getAll().size() == 7
                && db.channelDao().getAll().stream().allMatch(c -> c.getEpgId().isEmpty() || c.getCurrentProgramTitle() != null));

        assertEquals(3, db.channelDao().getFromCategory(1).size());
        assertEquals(5, db.movieDao().getAll().size());
        assertEquals(3, db.seriesDao().getAll().size());
        assertEquals(2, db.seriesDao().getFromCategory(11).size());
        assertTrue(db.epgProgramDao().getAll().size() > 6);

        // The home row holds the newest movies of the home category, newest first.
        List<Movie> home = main.recentMovies;
        assertEquals(2, home.size());
        assertEquals(2, home.get(0).getCategoryId());
        // Newest means the higher num.
        assertTrue(home.get(0).getNum() > home.get(1).getNum());

        long now = System.currentTimeMillis();
        for (Channel channel : db.channelDao().getAll()) {
            // Queried for every channel, but the result is used only for channels with an EPG id.
            EpgProgram onNow = db.epgProgramDao().getCurrent(channel.getEpgId(), now);
            if (channel.getEpgId().isEmpty()) {
                assertNull(channel.getCurrentProgramTitle());
                continue;
            }
            assertNotNull(channel.getName(), onNow);
            // The start counts as airing and the stop does not, so the window is start inclusive,
            // stop exclusive.
            assertTrue(onNow.getStart().getTime() <= now && now < onNow.getStop().getTime());
            assertEquals(onNow.getTitle(), channel.getCurrentProgramTitle());
            assertEquals(onNow.getStop(), channel.getCurrentProgramStop());
        }
    }
}
