/*
 * Exercises the live scheduler in two ways under Robolectric. The first test runs a local origin
 * that serves a five-segment live playlist and puts the engine's proxy in front of it. It checks
 * that the proxy offers three segments, and that a segment fetched twice after the tracker
 * connection reaches the origin only once. It also checks that the three HTTP loads are each
 * reported to the statistics listener as 4 kB. The second test drives an SnScheduler directly and
 * checks that messages from a peer already broken off leave the per-SN peer counts as the
 * remaining peer set them.
 */
package app.p2p.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvilor.core.p2p.DataChannel;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.tracking.TrackerClient;
import com.galvilor.core.utils.LogLevel;
import com.galvilor.sdk.P2pEngine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import fi.iki.elonen.NanoHTTPD;
import live.onlyp.snxtst.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.PeerConnectionFactory;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SnSchedulerTest {

    /** A live channel whose segment n is 4096 bytes of n; counts the requests for each segment. */
    static class Origin extends NanoHTTPD {
        final Map<String, Integer> hits = new ConcurrentHashMap<>();

        Origin() throws Exception {
            // Port 0 lets the system pick a free port; the test reads it back through
            // getListeningPort.
            super("127.0.0.1", 0);
            // Daemon is set to true, so the server thread does not keep the JVM alive if a test
            // fails before stop.
            start(SOCKET_READ_TIMEOUT, true);
        }

        @Override
        public Response serve(IHTTPSession s) {
            if (s.getUri().endsWith(".m3u8")) {
                // Media sequence 10 with five 4-second entries, s10.ts to s14.ts; playlist
                // requests return here, before the merge, so they never count as hits.
                StringBuilder p = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:10\n");
                for (int n = 10; n < 15; n++) p.append("#EXTINF:4.0,\ns").append(n).append(".ts\n");
                return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", p.toString());
            }
            hits.merge(s.getUri(), 1, Integer::sum);
            // Strips every non-digit from the path, so /live/s14.ts gives 14 and the body is 4096
            // bytes of value 14.
            byte[] body = segment(Integer.parseInt(s.getUri().replaceAll("\\D", "")));
            return newFixedLengthResponse(Response.Status.OK, "video/mp2t", new java.io.ByteArrayInputStream(body), body.length);
        }
    }

    static byte[] segment(int n) {
        byte[] b = new byte[4096];
        Arrays.fill(b, (byte) n);
        return b;
    }

    private static final OkHttpClient http = new OkHttpClient();

    private static byte[] get(String url) throws Exception {
        return http.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /**
     * Polls up to 500 times, each time running the main looper's queued work and sleeping 20 ms,
     * about 10 s in all; it returns the final state instead of failing, leaving the assertion to
     * the caller.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void onceConnectedSegmentsComeThroughSchedulerAndRepeatsFromItsCache() throws Exception {
        StandIns.start();
        Origin origin = new Origin();
        Context context = RuntimeEnvironment.getApplication();
        // as MainActivity and TVPlayerActivity set the engine up
        P2pEngine engine = P2pEngine.init(context, "YOUR_P2P_ENGINE_TOKEN", new P2pConfig.Builder().logEnabled(false)
                .logLevel(LogLevel.DEBUG).p2pEnabled(true).announce("https://tracker.hdtvcloud.com/v1")
                .wsSignalerAddr(context.getString(R.string.signaling_server)).maxPeerConnections(10).wifiOnly(false)
                .useHttpRange(true).isSetTopBox(true).fastStartup(true)
                .downloadTimeout(15000, TimeUnit.MILLISECONDS).dcDownloadTimeout(6000, TimeUnit.MILLISECONDS)
                .withTag("onlyptvp2p").channelIdPrefix("onlyptvp2p").build());
        String local = engine.parseStreamUrl("http://127.0.0.1:" + origin.getListeningPort() + "/live/sched.m3u8", "sched");
        List<Boolean> connected = new CopyOnWriteArrayList<>();
        List<Long> httpKb = new CopyOnWriteArrayList<>();
        engine.addP2pStatisticsListener(new P2pStatisticsListener() {
            public void onPeers(List<String> list) { }
            public void onServerConnected(boolean isConnected) { connected.add(isConnected); }
            public void onHttpDownloaded(long kb) { httpKb.add(kb); }
            public void onP2pDownloaded(long kb, int speed) { }
            public void onP2pUploaded(long kb) { }
        });
        // Everything up to and including the last slash, so the relative segment names in the
        // proxied playlist resolve against the proxy.
        String base = local.substring(0, local.lastIndexOf('/') + 1);
        List<String> segs = Arrays.stream(new String(get(local)).split("\n"))
                .filter(l -> !l.startsWith("#")).collect(Collectors.toList());
        // The proxy offers three of the origin's five segments; the third must be s14, as checked
        // below, so these are s12, s13 and s14.
        assertEquals(3, segs.size());

        get(base + segs.get(0));
        get(base + segs.get(1));
        // The first two segments go through the proxy before the listener is awaited for a
        // successful connection.
        assertTrue("tracker and signaller joined", await(() -> connected.contains(true)));

        // Asked for twice after the connection, the newest segment comes back intact both times
        // while the origin counts one request, so the repeat is served without HTTP.
        assertArrayEquals(segment(14), get(base + segs.get(2)));
        assertArrayEquals(segment(14), get(base + segs.get(2)));
        assertEquals(Integer.valueOf(1), origin.hits.get("/live/s14.ts"));
        await(() -> httpKb.size() >= 3);
        // Each 4096-byte load is reported as 4 kB; exactly three reports, for s12, s13 and s14,
        // shows the repeated request added none.
        assertEquals(Arrays.asList(4L, 4L, 4L), httpKb);
        origin.stop();
    }

    @Test
    public void newsFromAPeerThatHasLeftLeavesTheOtherPeersCounts() {
        StandIns.start();
        TrackerClient.setLive(true);
        // A null statistics listener is passed; this test reads no statistics.
        SnScheduler s = new SnScheduler(new P2pConfig.Builder().build(), null);
        DataChannel.Listener none = new DataChannel.Listener() {
            public void onSignal(DataChannel dc, JSONObject data) { }
            public void onOpened(DataChannel dc) { }
            public void onClosed(DataChannel dc) { }
        };
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        // Both A and B announce SNs 5 and 6 before B is broken off.
        s.addPeer(new DataChannel(factory, "A", false, s, none), JSONArray.parseArray("[5,6]"));
        DataChannel b = new DataChannel(factory, "B", false, s, none);
        s.addPeer(b, JSONArray.parseArray("[5,6]"));
        s.breakOffPeer(b);

        // B has already left, so its report of losing SN 5 and its piece-not-found for SN 6 must
        // leave the counts at 1 each, A's holding alone.
        s.onDataChannelLostSN("B", 5);
        s.onDataChannelPieceNotFound("B", null, 6);
        assertEquals(Integer.valueOf(1), s.peerSNCounts.get(5L));
        assertEquals(Integer.valueOf(1), s.peerSNCounts.get(6L));
        s.destroy();
    }
}
