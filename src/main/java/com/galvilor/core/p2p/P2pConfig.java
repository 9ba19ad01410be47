/*
 * Holds the P2P and HLS proxy settings, set through Builder and read through the getters. build
 * returns the builder's own instance rather than a copy, so builder calls made after build still
 * change it. Fields without a builder method keep their defaults.
 */
package com.galvilor.core.p2p;

import com.galvilor.core.utils.LogLevel;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class P2pConfig {

    /** Tells the scheduler how much media the player holds ahead, in milliseconds. */
    public interface PlayerInteractor {
        long onBufferedDuration();
    }

    private boolean logEnabled = false;
    private LogLevel logLevel = LogLevel.WARN;
    private boolean p2pEnabled = true;
    private String announce;
    private String wsSignalerAddr;
    /**
     * Scheduler passes this to its PeerManager as the cap on peers; default 10.
     */
    private int maxPeerConns = 10;
    private boolean wifiOnly = false;
    private boolean useHttpRange = true;
    private boolean isSetTopBox = false;
    private boolean fastStartup = false;
    /**
     * Defaults in milliseconds: 15 s for downloads and 6 s for loads from a peer.
     */
    private int downloadTimeout = 15000;
    private int dcDownloadTimeout = 6000;
    private String tag;
    private String channelIdPrefix;
    /**
     * 0 lets the local server take any free port.
     */
    private int localPortHls = 0;
    private int playlistMaxRetries = 2;
    private Map<String, String> httpHeadersForHls;
    /**
     * 1 GiB default, computed in long so the product can't overflow int.
     */
    private long maxBufferSize = 1024L * 1024 * 1024;
    private int memoryCacheCountLimit = 15;
    private PlayerInteractor playerInteractor;

    public boolean isLogEnabled() { return logEnabled; }

    public LogLevel getLogLevel() { return logLevel; }

    public boolean isP2pEnabled() { return p2pEnabled; }

    public String getAnnounce() { return announce; }

    public String getWsSignalerAddr() { return wsSignalerAddr; }

    public int getMaxPeerConns() { return maxPeerConns; }

    public boolean isUseHttpRange() { return useHttpRange; }

    public boolean isFastStartup() { return fastStartup; }

    /** Milliseconds. */
    public int getDownloadTimeout() { return downloadTimeout; }

    /** Milliseconds. */
    public int getDcDownloadTimeout() { return dcDownloadTimeout; }

    public String getTag() { return tag; }

    public String getChannelIdPrefix() { return channelIdPrefix; }

    /** 0 lets the local server take any free port. */
    public int getLocalPortHls() { return localPortHls; }

    public int getPlaylistMaxRetries() { return playlistMaxRetries; }

    public Map<String, String> getHttpHeadersForHls() { return httpHeadersForHls; }

    /** Bytes of VOD segments kept on disk. */
    public long getMaxBufferSize() { return maxBufferSize; }

    public int getMemoryCacheCountLimit() { return memoryCacheCountLimit; }

    public PlayerInteractor getPlayerInteractor() { return playerInteractor; }

    /**
     * Each method sets one field and returns the builder for chaining.
     */
    public static class Builder {
        private final P2pConfig config = new P2pConfig();

        public Builder logEnabled(boolean logEnabled) { config.logEnabled = logEnabled; return this; }

        public Builder logLevel(LogLevel logLevel) { config.logLevel = logLevel; return this; }

        public Builder p2pEnabled(boolean p2pEnabled) { config.p2pEnabled = p2pEnabled; return this; }

        public Builder announce(String announce) { config.announce = announce; return this; }

        public Builder wsSignalerAddr(String wsSignalerAddr) { config.wsSignalerAddr = wsSignalerAddr; return this; }

        /**
         * Sets the field read by getMaxPeerConns.
         */
        public Builder maxPeerConnections(int maxPeerConns) { config.maxPeerConns = maxPeerConns; return this; }

        public Builder wifiOnly(boolean wifiOnly) { config.wifiOnly = wifiOnly; return this; }

        public Builder useHttpRange(boolean useHttpRange) { config.useHttpRange = useHttpRange; return this; }

        public Builder isSetTopBox(boolean isSetTopBox) { config.isSetTopBox = isSetTopBox; return this; }

        public Builder fastStartup(boolean fastStartup) { config.fastStartup = fastStartup; return this; }

        /**
         * The timeout is converted to milliseconds and narrowed to int; e.g. 20 seconds gives
         * 20000.
         */
        public Builder downloadTimeout(int timeout, TimeUnit unit) { config.downloadTimeout = (int) unit.toMillis(timeout); return this; }

        public Builder dcDownloadTimeout(int timeout, TimeUnit unit) { config.dcDownloadTimeout = (int) unit.toMillis(timeout); return this; }

        public Builder withTag(String tag) { config.tag = tag; return this; }

        public Builder channelIdPrefix(String channelIdPrefix) { config.channelIdPrefix = channelIdPrefix; return this; }

        /**
         * Returns the same instance on every call.
         */
        public P2pConfig build() { return config; }
    }
}
