/*
 * Entry point of the SDK: init builds the single engine, which initialises WebRTC, sets logging
 * from the config, applies the download timeout and starts the local HLS proxy server.
 * parseStreamUrl then routes each .m3u8 URL through that proxy, restarting P2P for it.
 */
package com.galvilor.sdk;

import android.content.Context;

import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.segment.SegmentHttpLoader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import org.webrtc.PeerConnectionFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class P2pEngine {

    /** Sent to the tracker; this engine does no NAT discovery. */
    public static String natType = "Unknown";

    private static P2pEngine instance;

    private final Context context;
    private final Proxy proxy;

    private P2pEngine(Context context, String token, final P2pConfig config) throws IOException {
        this.context = context.getApplicationContext();
        // WebRTC must be initialised before any PeerConnectionFactory is built, which channel
        // creation does later.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this.context).createInitializationOptions());
        Logger.clearLogAdapters();
        PrettyFormatStrategy.Builder format = PrettyFormatStrategy.newBuilder();
        if (config.getTag() != null) format.tag(config.getTag());
        // isLoggable reads the config on each message: a message shows only when logging is on and
        // its priority is at least the configured level.
        Logger.addLogAdapter(new AndroidLogAdapter(format.build()) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return config.isLogEnabled() && priority >= config.getLogLevel().value;
            }
        });
        // Sets the segment timeout before the proxy starts serving.
        SegmentHttpLoader.init(config);
        proxy = HlsProxy.init(token, config);
        proxy.startLocalServer(this.context);
    }

    /** Makes the one engine and starts its local server; later calls return that engine. */
    public static synchronized P2pEngine init(Context context, String token, P2pConfig config) throws IOException {
        // Later calls return the first engine and ignore their token and config.
        if (instance == null) instance = new P2pEngine(context, token, config);
        return instance;
    }

    public static P2pEngine getInstance() {
        return instance;
    }

    /** For an HLS URL, restarts P2P for that stream and gives the local proxy's URL; else the URL as given. */
    public String parseStreamUrl(String url, String videoId) {
        URL originalUrl;
        try {
            originalUrl = new URL(url);
        } catch (MalformedURLException e) {
            return url;
        }
        // getPath excludes the query, so a URL ending in .m3u8?x=1 still counts; a malformed URL,
        // another path or a failed restart all return the URL unchanged.
        if (!originalUrl.getPath().endsWith(".m3u8")) return url;
        if (!proxy.restartP2p(context, originalUrl)) return url;
        return proxy.getProxyUrl(originalUrl, videoId);
    }

    public void addP2pStatisticsListener(P2pStatisticsListener listener) {
        proxy.addP2pStatisticsListener(listener);
    }
}
