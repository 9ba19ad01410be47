/*
 * Runs the engine and tracker clients against the configured tracker and signalling server and a
 * local stream origin. The first test plays a channel through the engine's proxy and joins the
 * tracker's channel endpoint itself to watch the engine. It checks that the engine connects after
 * its second segment, is the channel's only peer, and leaves both signalling and the channel once
 * another stream is asked for. The second test builds two tracker clients on a fresh channel and
 * moves three consecutive live segments between them. It sets the HLS predictor's buffered seconds
 * before each load and checks the HTTP and p2p statistics each viewer reports.
 */
package com.galvilor.core.tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galvilor.core.hls.HlsPredictor;
import com.galvilor.core.m3u8.Parser;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.segment.Segment;
import com.galvilor.core.utils.LogLevel;
import com.galvilor.core.utils.UtilFunc;
import com.galvilor.sdk.P2pEngine;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import live.onlyp.snxtst.R;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TrackerClientTest {

    private Context context;
    private P2pConfig config;

    /**
     * Keeps every connection state reported, the latest peer list, and how many times each
     * download or upload callback fired; the kB values themselves are not kept.
     */
    static class Recorder implements P2pStatisticsListener {
        final List<Boolean> server = new CopyOnWriteArrayList<>();
        volatile List<String> peers;
        final AtomicInteger http = new AtomicInteger(), p2pDown = new AtomicInteger(), p2pUp = new AtomicInteger();

        @Override public void onPeers(List<String> list) { peers = list; }
        @Override public void onServerConnected(boolean isConnected) { server.add(isConnected); }
        @Override public void onHttpDownloaded(long kb) { http.incrementAndGet(); }
        @Override public void onP2pDownloaded(long kb, int speed) { p2pDown.incrementAndGet(); }
        @Override public void onP2pUploaded(long kb) { p2pUp.incrementAndGet(); }
    }

    @Before
    public void setUp() {
        StandIns.start();
        // One client is created on first use and then shared, through the static field, by every
        // test and by join.
        if (http == null) http = new OkHttpClient();
        context = RuntimeEnvironment.getApplication();
        // as MainActivity.loadXtreamData builds it, with the signalling address that sign-in stores
        config = new P2pConfig.Builder().logEnabled(false)
                .logLevel(LogLevel.DEBUG).p2pEnabled(true).announce("https://tracker.hdtvcloud.com/v1")
                .wsSignalerAddr(context.getString(R.string.signaling_server)).maxPeerConnections(10).wifiOnly(false)
                .useHttpRange(true).isSetTopBox(true).fastStartup(true)
                .downloadTimeout(15000, TimeUnit.MILLISECONDS).dcDownloadTimeout(6000, TimeUnit.MILLISECONDS)
                .withTag("onlyptvp2p").channelIdPrefix("onlyptvp2p").build();
    }

    private static OkHttpClient http;

    private static String get(String url) throws IOException {
        return http.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private static byte[] bytes(String url) throws IOException {
        return http.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** Joins the channel at the tracker as another viewer would, giving the peers already there. */
    private static JSONArray join(String channel) throws IOException {
        // Posts the channel name as JSON and returns the data.peers array of the tracker's answer.
        String body = "{\"channel\":\"" + channel + "\"}";
        String answer = http.newCall(new Request.Builder().url("https://tracker.hdtvcloud.com/v1/channel")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().string();
        return JSON.parseObject(answer).getJSONObject("data").getJSONArray("peers");
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Fails the test with the awaited description once 20 s have passed, running the main
        // looper's queued work and sleeping 20 ms between checks.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void afterTwoSegmentsTheEngineJoinsTrackerAndSignallerAndStopLeavesTheChannel() throws Exception {
        P2pEngine engine = P2pEngine.init(context, "YOUR_P2P_ENGINE_TOKEN", config);
        Recorder rec = new Recorder();
        engine.addP2pStatisticsListener(rec);
        String originUrl = "http://localhost:8080/live/test/test/103.m3u8";
        String videoId = "http://localhost:8080/103.m3u8";
        String local = engine.parseStreamUrl(originUrl, videoId);
        String base = local.substring(0, local.lastIndexOf('/') + 1);
        List<String> segments = new ArrayList<>();
        for (String line : get(local).split("\n")) {
            if (!line.startsWith("#")) segments.add(line);
        }

        get(base + segments.get(0));
        // After one segment and a run of the main looper, no connection may have been reported
        // yet.
        ShadowLooper.idleMainLooper();
        assertFalse(rec.server.contains(true));
        get(base + segments.get(1));
        await("onServerConnected(true)", () -> rec.server.contains(true));

        // Rebuilds the channel id from the origin URL, signalling address, video id and prefix, so
        // the test can look the engine up at the tracker.
        String channel = UtilFunc.getChannelIdHls(originUrl, config.getWsSignalerAddr(), "v3", videoId, config.getChannelIdPrefix());
        JSONArray before = join(channel);
        // The engine must be the channel's only peer; its id is kept so the test can look for it
        // later.
        assertEquals(1, before.size());
        String enginePeer = before.getJSONObject(0).getString("id");

        // Asking for another stream takes the engine off this channel: it must report a lost
        // connection and, within the wait, vanish from the tracker's peer list.
        engine.parseStreamUrl("http://localhost:8080/live/test/test/101.m3u8", "http://localhost:8080/101.m3u8");
        await("onServerConnected(false)", () -> rec.server.contains(false));
        await("leaving the channel", () -> {
            try {
                // A BooleanSupplier cannot throw IOException, so a failed request ends the test as
                // an AssertionError.
                return !join(channel).toJSONString().contains(enginePeer);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Matches a rewritten live segment such as 102_57-57.ts?url=ENC&duration=2.0, capturing the SN
     * 57 and the still URL-encoded origin address ENC.
     */
    private static final Pattern LIVE_SEGMENT = Pattern.compile("-(\\d+)\\.ts\\?url=([^&]+)&duration=");

    /** The seconds the player holds ahead, as HlsProxy tells HlsPredictor of the segments it served. */
    private static void buffered(float seconds) {
        // Resetting first clears any seconds left from an earlier step; with 0 nothing is added,
        // leaving the predictor empty.
        HlsPredictor.getInstance().reset();
        if (seconds > 0) HlsPredictor.getInstance().addDuration(seconds, 0);
    }

    private static Segment load(TrackerClient client, long sn, String url) throws InterruptedException {
        Segment segment = new Segment(0, sn, url, 2f);
        // as HlsProxy.serve hands a segment to the scheduler once the tracker is connected
        synchronized (segment) {
            client.getScheduler().loadSegment(segment, new HashMap<>());
            segment.wait(15000);
        }
        return segment;
    }

    @Test
    public void twoViewersOfALiveChannelShareSegmentsOverDataChannels() throws Exception {
        Parser parser = new Parser("http://localhost:8080/live/test/test/102.m3u8");
        List<Long> sns = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        // Each match yields one SN and its decoded origin URL, in playlist order.
        Matcher m = LIVE_SEGMENT.matcher(parser.getMediaPlaylist(2));
        while (m.find()) {
            sns.add(Long.parseLong(m.group(1)));
            urls.add(URLDecoder.decode(m.group(2), "UTF-8"));
        }
        // The test requires the live flag to be set once the live playlist has been parsed.
        assertTrue(TrackerClient.isLive());
        // k, k+1 and k+2 are the playlist's last three segments.
        int k = sns.size() - 3;
        // A fresh channel name on each run keeps peers from earlier runs out.
        String channel = "onlyptvp2p-" + System.nanoTime();
        Recorder recA = new Recorder(), recB = new Recorder();
        TrackerClient first = new TrackerClient("YOUR_P2P_ENGINE_TOKEN", channel, config, recA, "Unknown", "hls");
        first.doChannelReq();
        // The second joins only after the first is connected, and each must then report the other
        // as its single peer.
        await("first connected", first::isConnected);
        TrackerClient second = new TrackerClient("YOUR_P2P_ENGINE_TOKEN", channel, config, recB, "Unknown", "hls");
        second.doChannelReq();
        await("peers joined", () -> recA.peers != null && recA.peers.size() == 1 && recB.peers != null && recB.peers.size() == 1);
        assertEquals(first.getPeerId(), recB.peers.get(0));

        // the first viewer, short of buffer, loads over HTTP; the second, with 20 s buffered, gets it from the first
        buffered(0);
        assertArrayEquals(bytes(urls.get(k)), load(first, sns.get(k), urls.get(k)).getBuffer());
        buffered(20);
        assertArrayEquals(bytes(urls.get(k)), load(second, sns.get(k), urls.get(k)).getBuffer());
        await("p2p statistics", () -> recB.p2pDown.get() == 1 && recA.p2pUp.get() == 1);
        // The shared segment must not have cost the second viewer an HTTP load.
        assertEquals(0, recB.http.get());

        // a segment neither holds comes over HTTP to the second, which announces it; the first then gets it from it
        buffered(0);
        assertArrayEquals(bytes(urls.get(k + 1)), load(second, sns.get(k + 1), urls.get(k + 1)).getBuffer());
        await("second's HTTP load", () -> recB.http.get() == 1);
        // The first's only channel, the one to the second, must have SN k+1 in its bit field
        // before the first asks for that segment.
        await("announce", () -> first.getScheduler().peerManager.getChannels().get(0).bitFieldHasSN(sns.get(k + 1)));
        buffered(20);
        assertArrayEquals(bytes(urls.get(k + 1)), load(first, sns.get(k + 1), urls.get(k + 1)).getBuffer());
        await("first's p2p load", () -> recA.p2pDown.get() == 1 && recB.p2pUp.get() == 1);

        // the first stops: the second loses its peer and loads over HTTP again
        first.stopP2p();
        await("peer gone", () -> recB.peers.isEmpty());
        buffered(20);
        assertArrayEquals(bytes(urls.get(k + 2)), load(second, sns.get(k + 2), urls.get(k + 2)).getBuffer());
        // With its peer gone, the second loads by HTTP even with 20 s buffered: two HTTP loads
        // now, and still one p2p download.
        await("second's HTTP load", () -> recB.http.get() == 2);
        assertEquals(1, recB.p2pDown.get());
        second.stopP2p();
        // No wait is used here, so stopP2p must already have disconnected when it returns.
        assertFalse(second.isConnected());
    }
}
