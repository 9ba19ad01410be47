/*
 * Package-private contract through which the engine drives the local HLS proxy: starting its
 * server, restarting or stopping P2P per stream, mapping URLs to proxy URLs and reporting state.
 */
package com.galvilor.sdk;

import android.content.Context;

import com.galvilor.core.p2p.P2pStatisticsListener;

import java.io.IOException;
import java.net.URL;

interface Proxy {

    String getMediaType();

    void addP2pStatisticsListener(P2pStatisticsListener listener);

    String getPeerId();

    String getProxyUrl(URL originalUrl, String videoId);

    boolean isConnected();

    boolean isServerRunning();

    boolean restartP2p(Context context, URL originalUrl);

    void shutdown();

    int startLocalServer(Context context) throws IOException;

    void stopP2p();
}
