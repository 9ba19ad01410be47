/*
 * Runs a loopback HTTP server that stands in for the HLS source: playlist, segment and other
 * requests are fetched from the original URL, and most failures answer with a 302 to the upstream
 * address. init creates the single instance; getProxyUrl gives a local address only after
 * startLocalServer succeeds, otherwise the original URL. A playlist request builds or reuses the
 * Parser whose segment map and original URL later segment and file requests rely on. Segments go
 * to the tracker's scheduler once P2P is connected; until then they load over HTTP, and from the
 * second such load a tracker is set up.
 */
package com.galvilor.sdk;

import android.content.Context;

import com.galvilor.core.hls.HlsPredictor;
import com.galvilor.core.m3u8.Parser;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.segment.Segment;
import com.galvilor.core.segment.SegmentHttpLoader;
import com.galvilor.core.tracking.TrackerClient;
import com.galvilor.core.utils.ProxyHttpHelper;
import com.galvilor.core.utils.UtilFunc;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

class HlsProxy implements Proxy {

    /**
     * Set once by init and returned by every later init, even one given a different token or
     * config.
     */
    private static HlsProxy singleton;
    /**
     * Starts as the configured port and is replaced by the port the server actually listens on; a
     * negative value keeps the server from starting.
     */
    private int currentPort;
    private HttpServer localServer;
    private P2pStatisticsListener listener;

    private volatile TrackerClient tracker;
    private P2pConfig config;
    private Parser parser;
    /**
     * URI of the playlist request that last created the parser; restartP2p clears it so the next
     * playlist request builds a new Parser.
     */
    private String currPlaylist;
    private boolean isServerRunning = false;
    private URL originalURL;
    private String videoId;
    public Map<String, String> httpHeaders;

    private final String token;

    private final int PROXY_READ_TIMEOUT = 15000;
    private final int PREFETCH_SEGMENTS = 2;
    private final String LOCAL_IP = "127.0.0.1";

    /**
     * Counts segment requests loaded over HTTP since the last restart; at 0 the predictor is
     * reset, and once it reaches PREFETCH_SEGMENTS the tracker is set up.
     */
    private int prefetchSegs = 0;

    private HlsProxy(String token, P2pConfig config) {
        this.currentPort = config.getLocalPortHls();
        this.token = token;
        this.config = config;
    }

    public static HlsProxy getInstance() {
        if (singleton == null) {
            Logger.wtf("HlsProxy is not initialized!");
        }
        return singleton;
    }

    public static HlsProxy init(String token, P2pConfig config) {
        if (singleton != null) return singleton;
        singleton = new HlsProxy(token, config);
        return singleton;
    }

    @Override
    public String getMediaType() {
        return "hls";
    }

    /**
     * Creates the tracker only while none exists, with a channel id built from the original URL,
     * signaler address, video id and prefix. If building the id throws or gives null, no tracker
     * is made and the next HTTP-loaded segment tries again.
     */
    private void initTrackerClient(String url) {
        if (tracker != null) return;
        Logger.i("Init tracker");
        String cid;
        try {
            cid = UtilFunc.getChannelIdHls(originalURL.toString(), config.getWsSignalerAddr(), "v3", videoId, config.getChannelIdPrefix());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (cid == null) return;
        tracker = new TrackerClient(token, cid, config, listener, P2pEngine.natType, getMediaType());
        tracker.doChannelReq();
        // With HTTP range enabled, an asynchronous probe of the segment URL sets the shared
        // range-support flag; the tracker is already running before the answer arrives.
        if (!config.isUseHttpRange()) return;
        final OkHttpClient okHttpClient = ProxyHttpHelper.getInstance().getOkHttpClient();
        Request.Builder request = new Request.Builder().url(url).method("GET", null);
        request.header("RANGE", "bytes=0-10");
        if (config.getHttpHeadersForHls() != null) {
            for(Map.Entry<String, String> entry:config.getHttpHeadersForHls().entrySet()){
                request.addHeader(entry.getKey(),entry.getValue());
            }
        }
        okHttpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TrackerClient.setHttpRangeSupported(false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                // Only 206 Partial Content counts as support; a full 200 answer, an error status
                // or a network failure all set the flag to false.
                if (response.code() == 206) {
                    TrackerClient.setHttpRangeSupported(true);
                    Logger.i("http range request is supported");
                } else  {
                    TrackerClient.setHttpRangeSupported(false);
                    Logger.i("http range request is not supported");
                }
            }
        });
    }

    /**
     * Stores the listener so trackers created later receive it in their constructor, and passes it
     * to the current tracker if there is one.
     */
    @Override
    public void addP2pStatisticsListener(final P2pStatisticsListener listener) {
        this.listener = listener;
        if (tracker != null) {
            tracker.setP2pListener(listener);
        }
    }

    @Override
    public String getPeerId() {
        if (tracker != null && tracker.getPeerId() != null)
            return tracker.getPeerId();
        else
            return "";
    }

    /**
     * Records the original URL and, when the server runs, returns a loopback playlist address
     * named by UtilFunc.md5 of the URL path with every '.m3u8' removed, e.g. /live/abc.m3u8 hashes
     * '/live/abc'. serve only checks the suffix and builds its Parser from originalURL, not from
     * this name.
     */
    @Override
    public String getProxyUrl(URL originalUrl, String videoId) {
        originalURL = originalUrl;
        if (httpHeaders != null) {
            Parser.httpHeaders = config.getHttpHeadersForHls();
        }
        if (!isServerRunning || localServer == null) {
            Logger.e("HlsProxy local server is not running");
            return originalUrl.toString();
        }
        String localUrl = String.format(Locale.ENGLISH, "http://%s:%d/%s.m3u8", LOCAL_IP, currentPort, UtilFunc.md5(originalURL.getPath().replace(".m3u8", "")));
        this.videoId = videoId;

        return localUrl;
    }

    @Override
    public boolean isConnected() {
        return tracker != null && tracker.isConnected();
    }

    @Override
    public boolean isServerRunning() {
        return isServerRunning;
    }

    /**
     * Drops in-flight HTTP segment loads and the tracker, then resets prefetchSegs and
     * currPlaylist so the predictor restarts, tracker setup is delayed again and the next playlist
     * request builds a fresh Parser. Returns false only when the server was down and could not be
     * started, including a negative port.
     */
    @Override
    public boolean restartP2p(Context context, URL originalUrl) {
        Logger.w("HlsProxy restartP2p");
        SegmentHttpLoader.cancelAllRequests();
        if (tracker != null) {
            stopP2p();
        }
        prefetchSegs = 0;
        currPlaylist = "";
        if (!isServerRunning) {
            try {
                Logger.i("engine restart server");
                if (startLocalServer(null) < 0) {
                    return false;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public void shutdown() {
        stopP2p();
        if (isServerRunning && localServer != null) {
            localServer.stop();
            isServerRunning = false;
        }
    }

    /**
     * Always stops P2P and any running server first, so a second call replaces the server rather
     * than adding one. Returns the listening port, or the negative configured port with
     * isServerRunning false.
     */
    @Override
    public int startLocalServer(Context context) throws IOException {
        shutdown();
        if (currentPort < 0) {
            isServerRunning = false;
        } else {
            localServer = new HttpServer(currentPort);
            // With a configured port of 0 the system picks one, and recording it here lets
            // getProxyUrl build the right address.
            currentPort = localServer.getListeningPort();
            if (localServer.wasStarted()) {
                isServerRunning = true;
            }
        }
        return currentPort;
    }

    @Override
    public void stopP2p() {
        if (tracker != null) {
            Logger.i("HlsProxy stop p2p");
            tracker.stopP2p();
            tracker = null;
        }
    }

    class HttpServer extends NanoHTTPD {

        public HttpServer(int port) throws IOException {
            super(LOCAL_IP, port);
            start(PROXY_READ_TIMEOUT);
        }

        @Override
        public Response serve(IHTTPSession session) {
            long startTime = System.currentTimeMillis();
            // NanoHTTPD URL-decodes the path, which turns '+' into a space; this puts the '+' back
            // before the suffix checks and segment-name lookups.
            String uri = session.getUri().replaceAll(" ", "+");
            Logger.d("session uri " + uri + " query " + session.getParameters());
            if (uri.endsWith(".m3u8")) {
                Logger.i("handle m3u8");
                try {
                    // A repeat request for the same URI with a cached playlist reuses the parser;
                    // for VOD the cached text is returned as it is, while live playlists fall
                    // through and are fetched again below.
                    if (session.getUri().equals(currPlaylist) && parser.getM3u8String() != null) {
                        Logger.i("非第一次m3u8请求");
                        // 该请求为非第一次同一m3u8请求
                        Parser.isFirstRequestOfSameM3u8 = false;
                        if (!TrackerClient.isLive()) {
                            String mediaPlaylist = parser.getM3u8String();
                            return newFixedLengthResponse(Status.OK, "application/vnd.apple.mpegurl", mediaPlaylist);
                        }
                    } else {
                        Logger.d("第一次m3u8请求");
                        // 该请求为第一次这个m3u8请求
                        Parser.isFirstRequestOfSameM3u8 = true;
                        // The Parser is built from originalURL, whatever path the player asked
                        // for, and replaces the one that earlier segment and file requests used.
                        parser = new Parser(originalURL.toString());
                        Parser.fastStartup = config.isFastStartup();
                        currPlaylist = session.getUri();
                    }
                    // Fetches the playlist with the configured retry limit and returns it with the
                    // HLS MIME type; any exception on the way sends a 302 to the parser's original
                    // URL so the player loads from the source.
                    String mediaPlaylist = parser.getMediaPlaylist(config.getPlaylistMaxRetries());
                    long duration = System.currentTimeMillis() - startTime;
                    Logger.d("总耗时 " + duration);
                    Logger.i("receive m3u8");
                    return newFixedLengthResponse(Status.OK, "application/vnd.apple.mpegurl", mediaPlaylist);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Logger.w("m3u8 request redirect to " + parser.getOriginalURL().toString());
                    Response response = newFixedLengthResponse(Status.FOUND, "application/vnd.apple.mpegurl", "");
                    response.addHeader("Location", parser.getOriginalURL().toString());
                    return response;
                }

            } else if (uri.endsWith("ts") || uri.endsWith("m4s")) {
                String segName = uri.substring(uri.lastIndexOf('/') + 1);
                Logger.i("player request ts: %s", segName);

                Segment reqSegment;
                Map<String, String> headers = new HashMap<>();
                // NanoHTTPD keeps header names in lower case. The player's Range is forwarded, and
                // config headers are added afterwards, so a config entry named Range would replace
                // it.
                if (session.getHeaders().get("range") != null) {
                    headers.put("Range", session.getHeaders().get("range"));
                    Logger.i("Range: " + headers.get("Range"));
                }
                if (config.getHttpHeadersForHls() != null) {
                    headers.putAll(config.getHttpHeadersForHls());
                }
                // For VOD playlists not flagged as absolute paths, the name plus its rebuilt query
                // string is the key into the parser's segment map; a miss redirects to that name
                // resolved against the playlist URL.
                if (!(TrackerClient.isLive() || Parser.isAbsolutePath)) {
                    String queryString = UtilFunc.asUrlParams(session.getParameters());
                    segName = queryString != null ? segName + '?' + queryString : segName;
                    Segment segment = parser.getSegMap().get(segName);
                    if (segment == null) {
                        URL segUrl = null;
                        try {
                            segUrl = new URL(parser.getOriginalURL(), segName);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        Logger.i("get seg from segMap failed, redirect to " + segUrl);
                        Response response = newFixedLengthResponse(Status.FOUND, "", "");
                        response.addHeader("Location", segUrl.toString());
                        return response;
                    }
                    // A fresh Segment is built from the stored one, so this request waits on and
                    // fills its own object, starting with an empty buffer and a newly generated
                    // id.
                    reqSegment = new Segment(segment.getLevel(), segment.getSN(), segment.getUrlString(), segment.getDuration());
                } else {
                    // 直播或绝对路径时，分片名形如 xxx-<sn>.ts，真实地址和时长放在查询参数中
                    String[] segNames = segName.split("\\.")[0].split("-");
                    // Example: seg-42.ts splits into seg and 42, giving sequence number 42; a name
                    // without '-' redirects to the request path resolved against the playlist URL.
                    // The upstream URL and duration come from the url and duration query
                    // parameters.
                    if (segNames.length < 2) {
                        URL segUrl = null;
                        try {
                            segUrl = new URL(parser.getOriginalURL(), uri);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        Logger.w("live segUrl error redirect to " + segUrl);
                        Response response = newFixedLengthResponse(Status.FOUND, "", "");
                        response.addHeader("Location", segUrl.toString());
                        return response;
                    }
                    long sn = Long.parseLong(segNames[1]);
                    String tsUrl = session.getParameters().get("url").get(0);
                    float segDuration = Float.parseFloat(session.getParameters().get("duration").get(0));
                    Logger.d("ts url: %s sn: %d", tsUrl, sn);
                    reqSegment = new Segment(0, sn,
                            tsUrl, segDuration);
                }

                // 已连接tracker时交给调度器加载
                if (isConnected() && config.isP2pEnabled()) {
                    Logger.i("scheduler load " + reqSegment.getSegId() + " at " + reqSegment.getSN());
                    try {
                        // Holding the monitor before loadSegment means any notify on this segment,
                        // which must also take the monitor, cannot happen before wait releases it,
                        // so a fast completion is not missed.
                        synchronized (reqSegment) {
                            tracker.getScheduler().loadSegment(reqSegment, headers);
                            reqSegment.wait();

                            HlsPredictor.getInstance().addDuration( reqSegment.getDuration(), reqSegment.getSN());

                            // Non-empty bytes are served with the content type the loader set;
                            // empty or missing bytes, or any exception, send the player to the
                            // upstream URL with a 302.
                            if (reqSegment.getBuffer() != null && reqSegment.getBufLength() > 0) {
                                Logger.i("scheduler onResponse: " + reqSegment.getBuffer().length + " contentType: " + reqSegment.getContentType() + " segId " + reqSegment.getSegId());
                                return newFixedLengthResponse(Status.OK, reqSegment.getContentType(), new ByteArrayInputStream(reqSegment.getBuffer())
                                        , reqSegment.getBuffer().length);
                            } else {
                                Logger.w("request ts failed, redirect to " + reqSegment.getUrlString());
                                Response response = newFixedLengthResponse(Status.FOUND, "", "");
                                response.addHeader("Location", reqSegment.getUrlString());
                                return response;
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Response response = newFixedLengthResponse(Status.FOUND, "", "");
                        response.addHeader("Location", reqSegment.getUrlString());
                        return response;
                    }
                } else {

                    // First HTTP segment since a restart: the predictor starts fresh, and with
                    // fast startup it is seeded at sequence 0 with twice this segment's duration,
                    // e.g. 4.0 for a 2.0-second segment.
                    if (prefetchSegs == 0) {
                        HlsPredictor.getInstance().reset();
                        if (config.isFastStartup()) {
                            HlsPredictor.getInstance().addDuration(reqSegment.getDuration() * 2, 0);
                        }
                    }
                    prefetchSegs++;
                    // prefetchSegs is 1 on the first request and 2 on the second, so setup starts
                    // from the second one; locking the proxy keeps two concurrent requests from
                    // each creating a tracker, and a failure here still lets the segment be
                    // served.
                    if (tracker == null && config.isP2pEnabled() && prefetchSegs >= PREFETCH_SEGMENTS) {
                        synchronized (this) {
                            try {
                                initTrackerClient(reqSegment.getUrlString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    Logger.d("engine loadSegment " + reqSegment.getSegId());
                    final Segment final_seg = SegmentHttpLoader.loadSegmentSync(reqSegment, headers);
                    HlsPredictor.getInstance().addDuration( final_seg.getDuration(), reqSegment.getSN());
                    // Served only when bytes exist and UtilFunc.isVideoContentType accepts the
                    // content type and length recorded on the requested segment; otherwise a 302
                    // sends the player upstream.
                    if (final_seg.getBuffer() != null && UtilFunc.isVideoContentType(reqSegment.getContentType(), reqSegment.getBufLength())) {
                        Logger.i("engine onResponse: " + final_seg.getBuffer().length + " contentType: " + final_seg.getContentType() + " segId " + final_seg.getSegId());
                        if (listener != null) {

                            // The downloaded size is reported in whole kilobytes on the tracker's
                            // handler, e.g. 1500 bytes reports 1.
                            TrackerClient.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onHttpDownloaded(final_seg.getBuffer().length / 1024);
                                }
                            });
                        }
                        return newFixedLengthResponse(Status.OK, final_seg.getContentType(), new ByteArrayInputStream(final_seg.getBuffer())
                                , final_seg.getBuffer().length);
                    } else {
                        Logger.w("engine request ts failed, redirect to " + reqSegment.getUrlString());
                        Response response = newFixedLengthResponse(Status.FOUND, "", "");
                        response.addHeader("Location", reqSegment.getUrlString());
                        return response;
                    }
                }
            } else {
                // Any URI ending in key is replaced by the key URI the Parser recorded, so the
                // player's local key request fetches that resource.
                if (uri.endsWith("key")) {
                    uri = Parser.keyUri;
                }
                URL originFileURL = null;
                Logger.i("originalURL " + parser.getOriginalURL() + " uri: " + uri);
                try {
                    try {
                        // Other files are resolved against the playlist URL, fetched synchronously
                        // with the config headers, buffered whole and returned with the upstream
                        // content type, or an empty one when none is sent.
                        originFileURL = new URL(parser.getOriginalURL(), uri);
                        Logger.d("other file url: " + originFileURL.toString());
                        final OkHttpClient okHttpClient = ProxyHttpHelper.getInstance().getOkHttpClient();
                        Request.Builder request = new Request.Builder().url(originFileURL.toString()).method("GET", null);
                        if (config.getHttpHeadersForHls() != null) {
                            for(Map.Entry<String, String> entry:config.getHttpHeadersForHls().entrySet()){
                                request.addHeader(entry.getKey(),entry.getValue());
                            }
                        }

                        okhttp3.Response originFileResponse = okHttpClient.newCall(request.build()).execute();
                        // A non-success status closes the response and becomes an IOException,
                        // which the outer catch turns into a 302 to the same upstream URL.
                        if (!originFileResponse.isSuccessful()) {
                            originFileResponse.close();
                            throw new IOException("other file answered " + originFileResponse.code());
                        }
                        String contentType = originFileResponse.header("content-type", "");
                        byte[] finalAnswer = originFileResponse.body().bytes();
                        return newFixedLengthResponse(Status.OK, contentType, new ByteArrayInputStream(finalAnswer)
                                , finalAnswer.length);
                    } catch (MalformedURLException e) {
                        // MalformedURLException is itself an IOException, so it is caught here
                        // first and a bad URL answers 400 before originFileURL exists; any
                        // IOException reaching the outer catch comes after originFileURL was
                        // built.
                        e.printStackTrace();
                        return newFixedLengthResponse(Status.BAD_REQUEST, "", "");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Response response = newFixedLengthResponse(Status.FOUND, "", "");
                    response.addHeader("Location", originFileURL.toString());
                    return response;
                }
            }
        }
    }


}
