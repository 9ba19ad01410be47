package com.galvilor.core.p2p;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.galvilor.core.piece.Piece;
import com.galvilor.core.segment.Segment;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The base of a scheduler: its config, its peers' data channels and the statistics it reports on the main thread.
 */
public abstract class Scheduler {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final P2pConfig config;
    public final PeerManager peerManager;
    public final Object lock = new Object();
    public volatile P2pStatisticsListener listener;

    public Scheduler(P2pConfig config, P2pStatisticsListener listener) {
        this.config = config;
        this.listener = listener;
        this.peerManager = new PeerManager(config.getMaxPeerConns());
    }

    /** Fills the segment's buffer (or marks it completed on failure), then calls notifyAll on it. */
    public abstract void loadSegment(Segment segment, Map<String, String> reqHeaders);

    public abstract Piece loadPiece(Piece piece, Map<String, String> reqHeaders);

    /** The channel is open: tell the peer what we hold. */
    public abstract void handshakePeer(DataChannel dataChannel);

    public abstract void onDataChannelRequest(String remotePeerId, String segId, long SN, boolean notifyImmediately);

    public abstract void onDataChannelResponse(String remotePeerId, int level, long SN, String segId, byte[] buffer, int totalRTT);

    public abstract void onDataChannelDownloadError(String remotePeerId, String segId, long SN);

    public abstract void onDataChannelHaveSN(String peerId, long SN);

    public abstract void onDataChannelLostSN(String peerId, long SN);

    public abstract void onDataChannelPieceNotFound(String remotePeerId, String segId, long SN);

    public void onDataChannelPieceAck(String remotePeerId, String segId, long SN, long idx) {
        Logger.d("peer %s acked piece %d of %d", remotePeerId, idx, SN);
    }

    /** The peer's metadata arrived: it joins the peers (unless they are full) holding the SNs it sent. */
    public void addPeer(DataChannel dataChannel, JSONArray initSN) {
        if (!peerManager.add(dataChannel)) {
            Logger.w("peers full, %s not added", dataChannel.remotePeerId);
            return;
        }
        for (int k = 0; k < initSN.size(); k++) {
            dataChannel.bitFieldAddSN(initSN.getLong(k));
        }
        reportPeers();
    }

    /** The peer's channel closed. */
    public void breakOffPeer(DataChannel dataChannel) {
        if (dataChannel != null && peerManager.remove(dataChannel.remotePeerId) != null) {
            reportPeers();
        }
    }

    public void destroy() {
        peerManager.clear();
    }

    public boolean hasIdlePeers() {
        for (DataChannel dc : peerManager.getChannels()) {
            if (dc.connected) return true;
        }
        return false;
    }

    public void addDownloadedBytes(long bytes) {
        final long kb = bytes / 1024;
        mainHandler.post(() -> {
            P2pStatisticsListener l = listener;
            if (l != null) l.onHttpDownloaded(kb);
        });
    }

    /** Bytes got from a peer in totalRTT ms: reported in KB with the speed in KB/s. */
    protected void addP2pDownloadedBytes(int bytes, int totalRTT) {
        final long kb = bytes / 1024;
        final int speed = (int) (bytes * 1000L / 1024 / Math.max(totalRTT, 1));
        mainHandler.post(() -> {
            P2pStatisticsListener l = listener;
            if (l != null) l.onP2pDownloaded(kb, speed);
        });
    }

    private void reportPeers() {
        final List<String> ids = new ArrayList<>();
        for (DataChannel dc : peerManager.getChannels()) {
            ids.add(dc.remotePeerId);
        }
        mainHandler.post(() -> {
            P2pStatisticsListener l = listener;
            if (l != null) l.onPeers(ids);
        });
    }
}
