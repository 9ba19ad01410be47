/*
 * Receives the peer list, server connection state and traffic totals, posted on the main thread.
 */
package com.galvilor.core.p2p;

import java.util.List;

public interface P2pStatisticsListener {

    void onPeers(List<String> peers);

    void onServerConnected(boolean isConnected);

    void onHttpDownloaded(long bytes);

    /**
     * Bytes arrive in KB and speed in KB/s.
     */
    void onP2pDownloaded(long bytes, int speed);

    void onP2pUploaded(long bytes);
}
