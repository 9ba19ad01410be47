/*
 * Checks how SnScheduler admits and drops peers. With a limit of two connections a third peer is
 * refused, and the SNs a peer brings go into its bit field. A peer counts as idle only once its
 * channel is connected, and breaking off a peer removes it. A listener records each peer list the
 * scheduler reports, which must be [A], [A, B], then [B], so the refused peer never shows up.
 */
package com.galvilor.core.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvilor.core.tracking.TrackerClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.PeerConnectionFactory;

import app.p2p.scheduler.SnScheduler;

@RunWith(RobolectricTestRunner.class)
public class SchedulerPeersTest {

    /**
     * Builds a data channel for the given peer id on a fresh factory, with a listener that ignores
     * signals, opens and closes.
     */
    private static DataChannel channel(String id, Scheduler scheduler) {
        return new DataChannel(PeerConnectionFactory.builder().createPeerConnectionFactory(), id, false, scheduler,
                new DataChannel.Listener() {
                    public void onSignal(DataChannel dc, JSONObject data) { }
                    public void onOpened(DataChannel dc) { }
                    public void onClosed(DataChannel dc) { }
                });
    }

    @Test
    public void peersJoinWithTheirSnsUpToTheLimitAndLeaveOnBreakOff() {
        TrackerClient.setLive(true);
        List<List<String>> reported = new ArrayList<>();
        SnScheduler s = new SnScheduler(new P2pConfig.Builder().maxPeerConnections(2).build(), new P2pStatisticsListener() {
            public void onPeers(List<String> list) { reported.add(list); }
            public void onServerConnected(boolean isConnected) { }
            public void onHttpDownloaded(long kb) { }
            public void onP2pDownloaded(long kb, int speed) { }
            public void onP2pUploaded(long kb) { }
        });
        DataChannel a = channel("A", s), b = channel("B", s), c = channel("C", s);
        s.addPeer(a, JSONArray.parseArray("[5]"));
        s.addPeer(b, JSONArray.parseArray("[5,6,7]"));
        // C arrives with two peers already held and is refused.
        s.addPeer(c, JSONArray.parseArray("[8]"));
        assertEquals(2, s.peerManager.peerCount());
        assertNull(s.peerManager.get("C"));
        assertTrue(b.bitFieldHasSN(7));
        assertFalse("no open channel yet", s.hasIdlePeers());

        a.connected = true;
        b.connected = true;
        assertTrue(s.hasIdlePeers());
        // B, which brought three SNs, is expected to sort before A, which brought one.
        assertEquals(Arrays.asList(b, a), s.peerManager.getSortedChannels());

        s.breakOffPeer(a);
        assertNull(s.peerManager.get("A"));
        // The reports are checked only after the main looper has run its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Collections.singletonList("A"), Arrays.asList("A", "B"), Collections.singletonList("B")), reported);
        s.destroy();
    }
}
