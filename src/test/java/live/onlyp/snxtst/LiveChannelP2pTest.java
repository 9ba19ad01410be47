/*
 * Checks that a live channel picked in TVPlayerActivity plays through a local playlist URL rather
 * than the origin stream. The test signs in and lets MainActivity fill the channel table. It then
 * waits for TVPlayerActivity to load its channel list and selects the first channel. Finally it
 * fetches the URL handed to the player, expecting a loopback playlist whose segment links carry
 * the encoded origin address.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.URLEncoder;

import live.onlyp.snxtst.db.AppDatabase;
import live.onlyp.snxtst.db.Channel;
import live.onlyp.snxtst.db.DatabaseClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelP2pTest {

    @Test
    public void pickedChannelPlaysFromTheEnginesLocalUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        XtreamSyncTest.signIn(context, "2");
        AppDatabase db = DatabaseClient.getInstance(context).getAppDatabase();
        // MainActivity starts the engine and syncs the channels
        Robolectric.buildActivity(MainActivity.class).create();
        // Seven is the channel count this test expects from the account's catalogue; await polls
        // until the background sync has written every one.
        XtreamSyncTest.await(() -> db.channelDao().getAll().size() == 7);

        TVPlayerActivity tv = Robolectric.buildActivity(TVPlayerActivity.class).create().get();
        XtreamSyncTest.await(() -> tv.channels != null && !tv.channels.isEmpty());
        Channel channel = tv.channels.get(0);
        tv.selectChannel(channel);

        String local = tv.player.getCurrentMediaItem().playbackProperties.uri.toString();
        // The URL must be loopback on any port, with a word-character name ending in .m3u8; the
        // URL itself is the failure message.
        assertTrue(local, local.matches("http://127\\.0\\.0\\.1:\\d+/\\w+\\.m3u8"));
        String playlist = new OkHttpClient().newCall(new Request.Builder().url(local).build()).execute().body().string();
        // The origin prefix ends with the stream id and an underscore, so the check holds whatever
        // segment suffix follows. URLEncoder turns ':' and '/' into escapes, matching the
        // query-string form in the playlist.
        String origin = "http://localhost:8080/live/test/test/" + channel.getStreamId() + "_";
        assertTrue(playlist, playlist.contains(".ts?url=" + URLEncoder.encode(origin, "UTF-8")));
    }
}
