/*
 * Connects to one remote peer over WebRTC and carries the segment exchange on a single data
 * channel. The initiator creates the channel and an offer. The other side answers from sdpObserver
 * after receiveSignal, and each side hands its full local description to the listener once ICE
 * gathering completes. onControl routes JSON text to the scheduler. A PIECE header starts a
 * receive that onPieceData fills from binary messages until size bytes arrive, then acknowledges
 * it and hands the data to the scheduler and to any waiting loadBufferFromPeer callback. The
 * monitor of this object guards receive state and the pending load, and close tears everything
 * down once.
 */
package com.galvilor.core.p2p;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvilor.core.segment.Segment;
import com.galvilor.core.segment.SegmentLoaderCallback;
import com.galvilor.core.utils.FixedThreadPool;
import com.orhanobut.logger.Logger;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The data channel to one remote peer: JSON messages for the bit field and requests, a segment as a PIECE message
 * followed by its bytes in binary pieces, which the receiver acknowledges.
 */
public class DataChannel {

    /** What the channel tells its owner (the tracker client). */
    public interface Listener {
        /**
         * Gets the local offer or answer once ICE gathering has completed.
         */
        void onSignal(DataChannel dc, JSONObject data);

        /**
         * Called at most once, when the channel first reaches OPEN before close.
         */
        void onOpened(DataChannel dc);

        /**
         * Called once, from close.
         */
        void onClosed(DataChannel dc);
    }

    /**
     * Outgoing segments are cut into 16 KiB pieces; e.g. 40000 bytes go as 16384, 16384 and 7232.
     */
    private static final int PIECE_SIZE = 16 * 1024;
    /**
     * Failed loads that choke a peer, and how long the choke lasts.
     */
    private static final int CHOKE_LIMIT = 3;
    private static final long CHOKE_MS = 30000;
    /**
     * One daemon thread shared by every channel runs the load timeouts, so it never keeps the
     * process alive.
     */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dc-timeout");
        t.setDaemon(true);
        return t;
    });

    public final String remotePeerId;
    /**
     * True from OPEN until close; while false, sendRaw sends nothing.
     */
    public volatile boolean connected;

    /**
     * Whether this side creates the channel and the offer.
     */
    private final boolean initiator;
    private final Scheduler scheduler;
    private final Listener listener;
    private final PeerConnection pc;
    /**
     * Set by bind, either from createDataChannel or from the remote peer's onDataChannel.
     */
    private volatile org.webrtc.DataChannel channel;
    /**
     * Lets close run only once.
     */
    private final AtomicBoolean closed = new AtomicBoolean();
    /**
     * SNs the remote peer has announced, read and changed without this object's lock.
     */
    private final Set<Long> bitField = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
    /**
     * Send time of each requested SN, used for the round trip passed with the response.
     */
    private final Map<Long, Long> requestTimes = new ConcurrentHashMap<>();
    /**
     * Keeps a PIECE header and its binary pieces together, so two segments sent at once can't
     * interleave.
     */
    private final Object sendLock = new Object();

    /**
     * SN being received, or -1 when no receive is in progress; the other rcv fields describe that
     * PIECE.
     */
    private long rcvSN = -1;
    private String rcvSegId;
    private int rcvLevel, rcvSize, rcvPieces;
    private ByteArrayOutputStream rcvBuf = new ByteArrayOutputStream();
    /**
     * SN of the last PIECE header, kept after the receive ends so getLoadedBuffer's bytes can be
     * matched to it.
     */
    private long currentBufSN = -1;

    /**
     * The one load waiting on this channel; a new loadBufferFromPeer replaces it.
     */
    private SegmentLoaderCallback pendingCallback;
    private long pendingSN = -1;
    private String pendingSegId;

    /**
     * Failures counted by checkIfNeedChoke, reset by it at the limit and by a delivered load.
     */
    private int misses;
    /**
     * Until this time, bitFieldHasSN reports nothing.
     */
    private volatile long chokedUntil;

    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // A created offer or answer becomes the local description.
            pc.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
            // On the answering side, setting the remote offer leads to creating the answer. The
            // later success for the local answer finds a local description and stops there.
            if (!initiator && pc.getLocalDescription() == null) {
                pc.createAnswer(this, new MediaConstraints());
            }
        }

        @Override
        public void onCreateFailure(String error) {
            Logger.e("dc %s sdp: %s", remotePeerId, error);
            // Any SDP failure closes the channel.
            close();
        }

        @Override
        public void onSetFailure(String error) {
            onCreateFailure(error);
        }
    };

    public DataChannel(PeerConnectionFactory factory, String remotePeerId, boolean initiator, Scheduler scheduler, Listener listener) {
        this.remotePeerId = remotePeerId;
        this.initiator = initiator;
        this.scheduler = scheduler;
        this.listener = listener;
        // The ICE server list is empty.
        pc = factory.createPeerConnection(new ArrayList<>(), new PeerConnection.Observer() {
            @Override
            public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
                // The description is signalled only when gathering is COMPLETE, as one message.
                if (newState != PeerConnection.IceGatheringState.COMPLETE) return;
                SessionDescription local = pc.getLocalDescription();
                JSONObject data = new JSONObject();
                data.put("type", local.type.canonicalForm());
                data.put("sdp", local.description);
                DataChannel.this.listener.onSignal(DataChannel.this, data);
            }

            @Override
            public void onDataChannel(org.webrtc.DataChannel dataChannel) {
                // The answering side receives its channel from the remote peer.
                bind(dataChannel);
            }
        });
        if (initiator) {
            bind(pc.createDataChannel("p2p", new org.webrtc.DataChannel.Init()));
            // Creating the offer continues in sdpObserver.
            pc.createOffer(sdpObserver, new MediaConstraints());
        }
    }

    /** A signalling message from the remote peer (its offer or answer). */
    public void receiveSignal(JSONObject data) {
        // data must hold "type" and "sdp", as built in onIceGatheringChange.
        SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(data.getString("type")), data.getString("sdp"));
        pc.setRemoteDescription(sdpObserver, sdp);
    }

    private void bind(org.webrtc.DataChannel dc) {
        channel = dc;
        dc.registerObserver(new org.webrtc.DataChannel.Observer() {
            @Override
            public void onStateChange() {
                org.webrtc.DataChannel.State state = dc.state();
                // A repeated OPEN, or an OPEN after close, doesn't notify again.
                if (state == org.webrtc.DataChannel.State.OPEN && !connected && !closed.get()) {
                    connected = true;
                    Logger.i("datachannel to %s open", remotePeerId);
                    listener.onOpened(DataChannel.this);
                } else if (state == org.webrtc.DataChannel.State.CLOSED) {
                    close();
                }
            }

            @Override
            public void onMessage(org.webrtc.DataChannel.Buffer buffer) {
                // Copies the remaining bytes out of the buffer before parsing.
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                try {
                    if (buffer.binary) {
                        onPieceData(bytes);
                    } else {
                        onControl(JSON.parseObject(new String(bytes, StandardCharsets.UTF_8)));
                    }
                } catch (RuntimeException e) {
                    Logger.e("dc %s message: %s", remotePeerId, e);
                }
            }
        });
    }

    private void onControl(final JSONObject msg) {
        // fastjson reads a missing sn as 0 and a missing seg_id as null.
        final long sn = msg.getLongValue("sn");
        final String segId = msg.getString("seg_id");
        // A message without an event throws here and is dropped by onMessage's catch; unknown
        // events are ignored.
        switch (msg.getString("event")) {
            case "METADATA":
                scheduler.addPeer(this, msg.getJSONArray("field"));
                break;
            case "HAVE":
                scheduler.onDataChannelHaveSN(remotePeerId, sn);
                break;
            case "LOST":
                scheduler.onDataChannelLostSN(remotePeerId, sn);
                break;
            case "REQUEST":
                // Requests are served on the pool so building and sending a segment doesn't hold
                // up message handling.
                FixedThreadPool.getInstance().execute(() -> scheduler.onDataChannelRequest(remotePeerId, segId, sn, msg.getBooleanValue("urgent")));
                break;
            case "PIECE":
                // A PIECE header starts a fresh receive and discards any unfinished one.
                synchronized (this) {
                    rcvSN = sn;
                    rcvSegId = segId;
                    rcvLevel = msg.getIntValue("level");
                    rcvSize = msg.getIntValue("size");
                    rcvPieces = 0;
                    rcvBuf = new ByteArrayOutputStream(rcvSize);
                    currentBufSN = sn;
                }
                // An empty segment completes at once, since no binary piece will follow.
                if (msg.getIntValue("size") == 0) onPieceData(new byte[0]);
                break;
            case "PIECE_NOT_FOUND":
                // Not found ends the request and fails its waiting load without the fresh flag.
                requestTimes.remove(sn);
                failPending(sn, false);
                scheduler.onDataChannelPieceNotFound(remotePeerId, segId, sn);
                break;
            case "PIECE_ACK":
                scheduler.onDataChannelPieceAck(remotePeerId, segId, sn, msg.getLongValue("idx"));
                // Upload is reported in whole KB on the main thread; e.g. 100000 bytes give 97.
                final long kb = msg.getLongValue("size") / 1024;
                Scheduler.mainHandler.post(() -> {
                    P2pStatisticsListener l = scheduler.listener;
                    if (l != null) l.onP2pUploaded(kb);
                });
                break;
        }
    }

    private void onPieceData(byte[] bytes) {
        byte[] data;
        long sn;
        String segId;
        int level, pieces, size;
        synchronized (this) {
            // Binary data with no PIECE header in progress is ignored.
            if (rcvSN < 0) return;
            rcvBuf.write(bytes, 0, bytes.length);
            rcvPieces++;
            // Waits until at least size bytes are buffered; setting rcvSN to -1 then ends the
            // receive.
            if (rcvBuf.size() < rcvSize) return;
            data = rcvBuf.toByteArray();
            sn = rcvSN;
            segId = rcvSegId;
            level = rcvLevel;
            pieces = rcvPieces;
            size = rcvSize;
            rcvSN = -1;
        }
        // Only more bytes than the header announced reach here unequal, and the segment is then
        // reported as a download error.
        if (data.length != size) {
            Logger.w("dc %s sent %d bytes for %d, expected %d", remotePeerId, data.length, sn, size);
            scheduler.onDataChannelDownloadError(remotePeerId, segId, sn);
            failPending(sn, false);
            return;
        }
        // The ack carries the piece count and byte count, and the sender's onControl reports it as
        // an upload.
        JSONObject ack = message("PIECE_ACK", sn, segId);
        ack.put("idx", pieces);
        ack.put("size", data.length);
        send(ack);
        Long requested = requestTimes.remove(sn);
        // Round trip from the request, or 1 ms when this SN wasn't requested through this channel.
        int rtt = requested == null ? 1 : (int) (System.currentTimeMillis() - requested);
        scheduler.onDataChannelResponse(remotePeerId, level, sn, segId, data, rtt);
        SegmentLoaderCallback callback;
        synchronized (this) {
            // Only the load waiting for this SN gets the data, and its success resets misses.
            if (pendingSN != sn) return;
            callback = pendingCallback;
            pendingCallback = null;
            pendingSN = -1;
            misses = 0;
        }
        callback.onResponse(data, Segment.getDefaultContentType());
    }

    /** Fails the waiting load of SN, if any; fresh when it timed out with this channel still loading it. */
    private void failPending(long sn, boolean fresh) {
        SegmentLoaderCallback callback;
        String segId;
        synchronized (this) {
            // An sn of -1 fails whatever load is waiting, as close does.
            if (pendingCallback == null || (sn >= 0 && pendingSN != sn)) return;
            callback = pendingCallback;
            segId = pendingSegId;
            pendingCallback = null;
            pendingSN = -1;
        }
        // The callback runs outside the lock.
        callback.onFailure(segId, fresh);
    }

    /**
     * Registers the callback, then asks for SN. If nothing arrives within timeoutMs, the timer
     * fails it with fresh true; a load already finished is left alone because pendingSN no longer
     * matches.
     */
    public void loadBufferFromPeer(String segId, long SN, SegmentLoaderCallback callback, int timeoutMs) {
        synchronized (this) {
            pendingCallback = callback;
            pendingSN = SN;
            pendingSegId = segId;
        }
        timer.schedule(() -> failPending(SN, true), timeoutMs, TimeUnit.MILLISECONDS);
        sendRequest(segId, SN, true);
    }

    /**
     * Bytes received so far for the current or last PIECE.
     */
    public synchronized byte[] getLoadedBuffer() {
        return rcvBuf.toByteArray();
    }

    public synchronized long getCurrentBufSN() {
        return currentBufSN;
    }

    /**
     * Announces the held SNs; the peer's onControl passes them to Scheduler.addPeer.
     */
    public void sendMetaData(Set<Long> cachedSNs) {
        JSONObject msg = message("METADATA", -1, null);
        msg.put("field", cachedSNs);
        send(msg);
    }

    public void sendMsgHave(long SN) {
        send(message("HAVE", SN, null));
    }

    public void sendMsgLost(long SN) {
        send(message("LOST", SN, null));
    }

    /**
     * Asks for SN without a segment id.
     */
    public void sendRequestSegmentMsg(long SN, boolean urgent) {
        sendRequest(null, SN, urgent);
    }

    private void sendRequest(String segId, long SN, boolean urgent) {
        // Each request resets the send time used for the round trip.
        requestTimes.put(SN, System.currentTimeMillis());
        JSONObject msg = message("REQUEST", SN, segId);
        msg.put("urgent", urgent);
        send(msg);
    }

    public void sendPieceNotFound(String segId, long SN) {
        send(message("PIECE_NOT_FOUND", SN, segId));
    }

    public void sendBuffer(byte[] buffer, String segId, int level, long SN) {
        JSONObject msg = message("PIECE", SN, segId);
        msg.put("level", level);
        msg.put("size", buffer.length);
        // The header and every piece go out under sendLock.
        synchronized (sendLock) {
            send(msg);
            for (int off = 0; off < buffer.length; off += PIECE_SIZE) {
                byte[] piece = Arrays.copyOfRange(buffer, off, Math.min(buffer.length, off + PIECE_SIZE));
                sendRaw(piece, true);
            }
        }
    }

    public boolean bitFieldHasSN(long SN) {
        // A choked peer looks as if it holds nothing.
        return System.currentTimeMillis() >= chokedUntil && bitField.contains(SN);
    }

    public void bitFieldAddSN(long SN) {
        bitField.add(SN);
    }

    public void bitFieldRemoveSN(long SN) {
        bitField.remove(SN);
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Long> getBitmap() {
        return bitField;
    }

    /** After a failed load: a peer that fails CHOKE_LIMIT times is asked for nothing for CHOKE_MS. */
    public synchronized void checkIfNeedChoke() {
        // Every third failure chokes the peer for 30 s and restarts the count.
        if (++misses < CHOKE_LIMIT) return;
        misses = 0;
        chokedUntil = System.currentTimeMillis() + CHOKE_MS;
        Logger.w("choke peer %s", remotePeerId);
    }

    public void close() {
        if (!closed.compareAndSet(false, true)) return;
        connected = false;
        long sn;
        String segId;
        synchronized (this) {
            sn = rcvSN;
            segId = rcvSegId;
            rcvSN = -1;
        }
        // A receive cut off by close is reported as a download error.
        if (sn >= 0) scheduler.onDataChannelDownloadError(remotePeerId, segId, sn);
        // Fails any waiting load, whatever its SN.
        failPending(-1, false);
        pc.close();
        listener.onClosed(this);
    }

    private JSONObject message(String event, long SN, String segId) {
        JSONObject msg = new JSONObject();
        msg.put("event", event);
        msg.put("sn", SN);
        if (segId != null) msg.put("seg_id", segId);
        return msg;
    }

    private void send(JSONObject msg) {
        sendRaw(msg.toJSONString().getBytes(StandardCharsets.UTF_8), false);
    }

    private void sendRaw(byte[] bytes, boolean binary) {
        org.webrtc.DataChannel dc = channel;
        // Sends are dropped silently before OPEN and after close.
        if (dc == null || !connected) return;
        // A refused send is only logged; nothing is retried.
        if (!dc.send(new org.webrtc.DataChannel.Buffer(ByteBuffer.wrap(bytes), binary))) {
            Logger.w("dc %s send failed", remotePeerId);
        }
    }
}
