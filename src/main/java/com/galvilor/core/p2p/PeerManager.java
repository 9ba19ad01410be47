package com.galvilor.core.p2p;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data channels of a scheduler's peers by remote peer id, at most maxPeers of them.
 */
public class PeerManager {
    private final Map<String, DataChannel> channels = new LinkedHashMap<>();
    private final int maxPeers;

    PeerManager(int maxPeers) {
        this.maxPeers = maxPeers;
    }

    /** Adds the channel (again) under its remote peer id; false when the manager is full. */
    public synchronized boolean add(DataChannel dataChannel) {
        if (!channels.containsKey(dataChannel.remotePeerId) && channels.size() >= maxPeers) return false;
        channels.put(dataChannel.remotePeerId, dataChannel);
        return true;
    }

    public synchronized DataChannel remove(String remotePeerId) {
        return channels.remove(remotePeerId);
    }

    /** The channel of the peer, or null. */
    public synchronized DataChannel get(String remotePeerId) {
        return channels.get(remotePeerId);
    }

    public synchronized ArrayList<DataChannel> getChannels() {
        return new ArrayList<>(channels.values());
    }

    /** The connected channels, those holding the most SNs first. */
    public ArrayList<DataChannel> getSortedChannels() {
        final Map<DataChannel, Integer> held = new HashMap<>();
        ArrayList<DataChannel> sorted = new ArrayList<>();
        for (DataChannel dc : getChannels()) {
            if (dc.connected) {
                held.put(dc, dc.getBitmap().size());
                sorted.add(dc);
            }
        }
        Collections.sort(sorted, (x, y) -> held.get(y) - held.get(x));
        return sorted;
    }

    public synchronized int peerCount() {
        return channels.size();
    }

    synchronized void clear() {
        channels.clear();
    }
}
