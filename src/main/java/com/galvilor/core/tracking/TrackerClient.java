/*
 * Runs one peer's session in a channel: doChannelReq posts a join to the tracker, stores the
 * returned peer id and peer list, then opens the signalling WebSocket; once it opens, channels are
 * offered to those peers, and incoming signal messages create answering channels. Each
 * DataChannel's events come back through channelListener: signals are relayed over the socket,
 * opened channels go to the SnScheduler for a handshake, closed ones are dropped. stopP2p sets
 * stopped, which the callbacks check, before tearing everything down. Static fields hold
 * stream-wide state shared by all instances.
 */
package com.galvilor.core.tracking;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvilor.core.p2p.DataChannel;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.utils.ProxyHttpHelper;
import com.orhanobut.logger.Logger;

import org.webrtc.PeerConnectionFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.p2p.scheduler.SnScheduler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Joins a channel at the tracker (announce URL), keeps the signalling WebSocket open under the peer id it gets, and
 * makes a data channel for each peer the tracker names (this side offers) and each peer that signals (this side answers).
 */
public class TrackerClient {

    /**
     * Main-thread handler; server-connection events reach the listener through it.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Stream-wide facts set from outside and shared by all instances; live is sent in the join
     * request, and endSN stays -1 until set.
     */
    private static volatile boolean live;
    private static volatile long endSN = -1;
    private static volatile boolean httpRangeSupported;
    /**
     * Created on the first channel and reused for all later ones.
     */
    private static PeerConnectionFactory factory;

    private final String token;
    private final String channelId;
    private final P2pConfig config;
    private final String natType;
    private final String mediaType;
    private final SnScheduler scheduler;
    private final Map<String, DataChannel> channels = new ConcurrentHashMap<>();
    /**
     * Filled on an OkHttp thread and read in the socket's onOpen, so both lock on the list itself.
     */
    private final List<String> trackerPeers = new ArrayList<>();
    private volatile String peerId;
    private volatile WebSocket signaller;
    private volatile boolean connected;
    private volatile boolean stopped;

    private final DataChannel.Listener channelListener = new DataChannel.Listener() {
        @Override
        public void onSignal(DataChannel dc, JSONObject data) {
            // Relays this side's WebRTC signal to the remote peer through the tracker; it is
            // dropped while no socket exists.
            JSONObject msg = new JSONObject();
            msg.put("action", "signal");
            msg.put("to_peer_id", dc.remotePeerId);
            msg.put("data", data);
            WebSocket ws = signaller;
            if (ws != null) ws.send(msg.toJSONString());
        }

        @Override
        public void onOpened(DataChannel dc) {
            scheduler.handshakePeer(dc);
        }

        @Override
        public void onClosed(DataChannel dc) {
            // The two-argument remove drops the entry only if it still maps to this channel, so a
            // newer channel to the same peer is kept.
            channels.remove(dc.remotePeerId, dc);
            scheduler.breakOffPeer(dc);
        }
    };

    public TrackerClient(String token, String channelId, P2pConfig config, P2pStatisticsListener listener, String natType, String mediaType) {
        this.token = token;
        this.channelId = channelId;
        this.config = config;
        this.natType = natType;
        this.mediaType = mediaType;
        this.scheduler = new SnScheduler(config, listener);
    }

    public static boolean isLive() {
        return live;
    }

    public static void setLive(boolean isLive) {
        live = isLive;
    }

    public static long getEndSN() {
        return endSN;
    }

    public static void setEndSN(long sn) {
        endSN = sn;
    }

    /** The app's cache directory on Android (java.io.tmpdir points there). */
    public static File getCacheDir() {
        return new File(System.getProperty("java.io.tmpdir"), "p2p-cache");
    }

    public static boolean isHttpRangeSupported() {
        return httpRangeSupported;
    }

    public static void setHttpRangeSupported(boolean supported) {
        httpRangeSupported = supported;
    }

    public SnScheduler getScheduler() {
        return scheduler;
    }

    public String getPeerId() {
        return peerId;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setP2pListener(P2pStatisticsListener listener) {
        scheduler.listener = listener;
    }

    private OkHttpClient http() {
        return ProxyHttpHelper.getInstance().getOkHttpClient();
    }

    private Call post(String path, JSONObject body) {
        return http().newCall(new Request.Builder().url(config.getAnnounce() + path)
                .post(RequestBody.create(JSON_TYPE, body.toJSONString())).build());
    }

    /** Joins the channel at the tracker, then opens the signaller under the peer id it gives. */
    public void doChannelReq() {
        JSONObject body = new JSONObject();
        body.put("channel", channelId);
        body.put("token", token);
        body.put("nat_type", natType);
        body.put("type", mediaType);
        body.put("live", live);
        body.put("tag", config.getTag());
        post("/channel", body).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("channel request failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read first; an error status or an already stopped client ends here
                // without opening the signaller.
                String text = response.body().string();
                if (!response.isSuccessful() || stopped) {
                    Logger.e("channel request answered %d", response.code());
                    return;
                }
                // Expects data with an id and an optional peers array of objects, each carrying an
                // id.
                JSONObject data = JSON.parseObject(text).getJSONObject("data");
                peerId = data.getString("id");
                JSONArray peers = data.getJSONArray("peers");
                synchronized (trackerPeers) {
                    for (int i = 0; peers != null && i < peers.size(); i++) {
                        trackerPeers.add(peers.getJSONObject(i).getString("id"));
                    }
                }
                Logger.i("joined channel %s as %s with %d peers", channelId, peerId, trackerPeers.size());
                openSignaller();
            }
        });
    }

    private void openSignaller() {
        // The socket registers under the peer id from the join, passed as the id query parameter.
        Request request = new Request.Builder().url(config.getWsSignalerAddr() + "?id=" + peerId).build();
        signaller = http().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // A socket that opens after stopP2p is ignored, so no channels are offered.
                if (stopped) return;
                connected = true;
                postServerConnected(true);
                synchronized (trackerPeers) {
                    for (String remote : trackerPeers) {
                        // This side initiates to peers the tracker listed; channelFor skips any
                        // that already have a channel and adds none past the limit.
                        channelFor(remote, true);
                    }
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JSONObject msg = JSON.parseObject(text);
                // Only signal actions matter; the sender's channel is created as answerer when
                // new, and the message is dropped when channelFor returns null.
                if (!"signal".equals(msg.getString("action"))) return;
                DataChannel dc = channelFor(msg.getString("from_peer_id"), false);
                if (dc != null) dc.receiveSignal(msg.getJSONObject("data"));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                lostSignaller();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Logger.e("signaller failed: " + t);
                lostSignaller();
            }
        });
    }

    /** The channel to a peer, made when there is none and the peers are not full; null when stopped or full. */
    private synchronized DataChannel channelFor(String remotePeerId, boolean initiator) {
        DataChannel dc = channels.get(remotePeerId);
        if (dc != null || stopped) return dc;
        if (channels.size() >= config.getMaxPeerConns()) return null;
        if (factory == null) factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        dc = new DataChannel(factory, remotePeerId, initiator, scheduler, channelListener);
        channels.put(remotePeerId, dc);
        return dc;
    }

    private void lostSignaller() {
        // connected allows one false report per connection; once stopped, the report is left to
        // stopP2p.
        if (connected && !stopped) {
            connected = false;
            postServerConnected(false);
        }
    }

    private void postServerConnected(final boolean isConnected) {
        // Reads the listener when the task runs, so one set later through setP2pListener still
        // hears it.
        handler.post(() -> {
            P2pStatisticsListener l = scheduler.listener;
            if (l != null) l.onServerConnected(isConnected);
        });
    }

    /** Leaves the channel, closes the signaller and the data channels, and destroys the scheduler. */
    public void stopP2p() {
        // Set first so callbacks still in flight stop creating channels or opening the signaller.
        stopped = true;
        WebSocket ws = signaller;
        // Code 1000 is a normal WebSocket closure.
        if (ws != null) ws.close(1000, "leave");
        // Without a peer id the join never completed, so there is nothing to leave.
        if (peerId != null) {
            JSONObject body = new JSONObject();
            body.put("channel", channelId);
            body.put("id", peerId);
            post("/channel/leave", body).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.w("leave failed: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
        // Iterates a copy because onClosed removes each channel from the map.
        for (DataChannel dc : new ArrayList<>(channels.values())) {
            dc.close();
        }
        scheduler.destroy();
        // Reported here because lostSignaller ignores events once stopped.
        if (connected) {
            connected = false;
            postServerConnected(false);
        }
    }
}
