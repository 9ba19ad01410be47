/*
 * Checks the engine's local HLS proxy end to end. A local origin offers a master playlist, a keyed
 * media playlist, a segment that needs its token, a playlist that fails once, a redirect without
 * Location, and a 403 for everything else. The tests check that a live channel is rewritten near
 * its edge with a stable media sequence and byte-identical segments. They check that a master
 * playlist resolves to its first variant with relative names kept and the key proxied. They check
 * that a failed playlist load is retried, and that refused segments and playlists turn into
 * redirects to the origin.
 */
package com.galvilor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.utils.LogLevel;

import app.http.HttpHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import fi.iki.elonen.NanoHTTPD;
import live.onlyp.snxtst.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class P2pEngineTest {

    /**
     * Redirects are not followed, so the tests can read 302 codes and Location headers themselves.
     */
    private static final OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
    private static final byte[] SEG0 = new byte[1880];
    /**
     * Sixteen bytes, the size of an AES-128 key, served as the playlist's key file.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static Origin origin;
    /**
     * Counts requests for flaky.m3u8 so only the first gets a 500; like the shared origin, it is
     * static and never reset.
     */
    private static int flakyRequests;

    private P2pEngine engine;

    /** A VOD origin: a master playlist, its keyed media playlist, a segment that needs its token, and refusals. */
    static class Origin extends NanoHTTPD {
        Origin() throws IOException {
            super("127.0.0.1", 0);
            start(SOCKET_READ_TIMEOUT, true);
        }

        String url(String path) {
            return "http://127.0.0.1:" + getListeningPort() + path;
        }

        @Override
        public Response serve(IHTTPSession s) {
            // NanoHTTPD hands over the path without the query, so seg0.ts?token=... lands on
            // /vod/seg0.ts; unmatched paths, and seg0 without the right token, fall through to the
            // 403.
            switch (s.getUri()) {
                case "/vod/master.m3u8":
                    return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl",
                            "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nindex.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=400000\nlow.m3u8\n");
                case "/vod/index.m3u8":
                    return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl",
                            "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-KEY:METHOD=AES-128,URI=\"keys/k1.bin\"\n"
                                    + "#EXTINF:4.0,\nseg0.ts?token=a%2Fb\n#EXTINF:4.0,\ngone.ts\n#EXT-X-ENDLIST\n");
                case "/vod/flaky.m3u8":
                    if (flakyRequests++ == 0) {
                        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "busy");
                    }
                    return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl",
                            "#EXTM3U\n#EXTINF:4.0,\nseg0.ts\n#EXT-X-ENDLIST\n");
                case "/vod/seg0.ts":
                    // getParms gives the decoded query, so token=a%2Fb arrives as a/b.
                    if ("a/b".equals(s.getParms().get("token"))) {
                        return newFixedLengthResponse(Response.Status.OK, "video/mp2t", new java.io.ByteArrayInputStream(SEG0), SEG0.length);
                    }
                    break;
                case "/vod/moved":
                    // NanoHTTPD's REDIRECT status is 301, sent here with no Location header.
                    return newFixedLengthResponse(Response.Status.REDIRECT, "text/plain", "");
                case "/vod/keys/k1.bin":
                    return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new java.io.ByteArrayInputStream(KEY), KEY.length);
            }
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "refused");
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // The origin is created once under the class lock and reused by all tests, while the
        // engine is initialised again for each test.
        synchronized (P2pEngineTest.class) {
            if (origin == null) origin = new Origin();
        }
        Arrays.fill(SEG0, (byte) 0x47);
        Context context = RuntimeEnvironment.getApplication();
        // as MainActivity.loadXtreamData sets it up
        engine = P2pEngine.init(context, "YOUR_P2P_ENGINE_TOKEN", new P2pConfig.Builder().logEnabled(false)
                .logLevel(LogLevel.DEBUG).p2pEnabled(true).announce("https://tracker.hdtvcloud.com/v1")
                .wsSignalerAddr(context.getString(R.string.signaling_server)).maxPeerConnections(10).wifiOnly(false)
                .useHttpRange(true).isSetTopBox(true).fastStartup(true)
                .downloadTimeout(15000, TimeUnit.MILLISECONDS).dcDownloadTimeout(6000, TimeUnit.MILLISECONDS)
                .withTag("onlyptvp2p").channelIdPrefix("onlyptvp2p").build());
    }

    private static Response get(String url) throws IOException {
        return http.newCall(new Request.Builder().url(url).build()).execute();
    }

    private static String base(String localUrl) {
        return localUrl.substring(0, localUrl.lastIndexOf('/') + 1);
    }

    private static List<String> uris(String playlist) {
        return Arrays.stream(playlist.split("\n")).filter(l -> !l.startsWith("#")).collect(Collectors.toList());
    }

    @Test
    public void liveChannelIsServedRewrittenNearItsEdgeWithTheOriginsSegments() throws Exception {
        // as TVPlayerActivity.startStream asks for it
        String originUrl = "http://localhost:8080/live/test/test/101.m3u8";
        // Takes the origin URL up to live/ and appends the file name, so
        // .../live/test/test/101.m3u8 becomes the host root plus 101.m3u8, passed as the second
        // argument.
        String tracker = originUrl.substring(0, originUrl.indexOf("live/")) + originUrl.substring(originUrl.lastIndexOf("/") + 1);
        String local = engine.parseStreamUrl(originUrl, tracker);
        assertTrue(local, local.matches("http://127\\.0\\.0\\.1:\\d+/\\w+\\.m3u8"));
        try {
            get(local.replace("127.0.0.1", "127.0.0.2")).close();
            fail("the proxy answers on an address other than the one it hands out");
        } catch (ConnectException expected) {
        }

        String playlist = get(local).body().string();
        List<String> segments = uris(playlist);
        assertEquals(playlist, 3, segments.size());
        // The first entry must read 101_N-N.ts?url=ENC&duration=2.0 with the same N twice, and N
        // must be the sequence number the playlist starts at.
        Matcher first = Pattern.compile("101_(\\d+)-\\1\\.ts\\?url=([^&]+)&duration=2\\.0").matcher(segments.get(0));
        assertTrue(segments.get(0), first.matches());
        assertTrue(playlist, playlist.contains("#EXT-X-MEDIA-SEQUENCE:" + first.group(1) + "\n"));

        // later answers keep that start, so the player never sees the sequence go back
        assertTrue(get(local).body().string().contains("#EXT-X-MEDIA-SEQUENCE:" + first.group(1) + "\n"));

        // Decoding the url parameter must give the origin's own segment address for SN N.
        String originSegment = URLDecoder.decode(first.group(2), "UTF-8");
        assertEquals("http://localhost:8080/live/test/test/101_" + first.group(1) + ".ts", originSegment);
        Response viaProxy = get(base(local) + segments.get(0));
        assertEquals(200, viaProxy.code());
        assertArrayEquals(get(originSegment).body().bytes(), viaProxy.body().bytes());
    }

    @Test
    public void vodMasterLeadsToKeyedPlaylistWhoseRelativeNamesStay() throws Exception {
        // No video id is given for VOD.
        String local = engine.parseStreamUrl(origin.url("/vod/master.m3u8"), null);
        String playlist = get(local).body().string();

        // The proxy answers the master with the media playlist of its first variant, index.m3u8,
        // keeping the relative names and the token's encoding unchanged.
        assertEquals(Arrays.asList("seg0.ts?token=a%2Fb", "gone.ts"), uris(playlist));
        // The key URI is rewritten to one ending in key; fetched relative to the proxy, it must
        // yield the origin's key bytes.
        Matcher key = Pattern.compile("URI=\"([^\"]*key)\"").matcher(playlist);
        assertTrue(playlist, key.find());
        assertArrayEquals(KEY, get(base(local) + key.group(1)).body().bytes());
        // The token passes through to the origin, which serves seg0 only when the token decodes to
        // a/b.
        assertArrayEquals(SEG0, get(base(local) + "seg0.ts?token=a%2Fb").body().bytes());
    }

    @Test
    public void segmentTheOriginRefusesIsRedirectedToIt() throws Exception {
        String local = engine.parseStreamUrl(origin.url("/vod/index.m3u8"), null);
        get(local).close();

        // After the playlist has been loaded, gone.ts gets a 403 at the origin, which the proxy
        // turns into a 302 pointing at the origin's own address.
        Response refused = get(base(local) + "gone.ts");
        assertEquals(302, refused.code());
        assertEquals(origin.url("/vod/gone.ts"), refused.header("Location"));
    }

    @Test
    public void playlistIsRetriedAndOneTheOriginNeverServesIsRedirectedToIt() throws Exception {
        String flaky = engine.parseStreamUrl(origin.url("/vod/flaky.m3u8"), null);
        // The origin fails the first request with a 500; a single entry here shows the proxy tried
        // again and got the playlist.
        assertEquals(Arrays.asList("seg0.ts"), uris(get(flaky).body().string()));

        // missing.m3u8 always gets a 403, so the proxy hands back a 302 to the origin instead of a
        // playlist.
        Response missing = get(engine.parseStreamUrl(origin.url("/vod/missing.m3u8"), null));
        assertEquals(302, missing.code());
        assertEquals(origin.url("/vod/missing.m3u8"), missing.header("Location"));
    }

    @Test
    public void redirectWithoutLocationIsTheAnswer() throws Exception {
        // The helper must return the 301 itself when it carries no Location to follow.
        Response moved = HttpHelper.headFollowRedirects(origin.url("/vod/moved"), 2, 0);
        assertEquals(301, moved.code());
        moved.close();
    }
}
