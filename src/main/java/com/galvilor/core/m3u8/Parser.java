/*
 * Fetches an HLS playlist over OkHttp, follows a master playlist to its first variant, and
 * rewrites the media playlist so a local proxy can serve it. getMediaPlaylist runs fetch, then
 * firstVariant if needed, then rewrite. rewrite groups lines into segments and may drop older live
 * segments for fast startup. It also points key tags at a local name and records keyUri. Each URI
 * is then either kept (relative VOD, recorded in segMap under the key segMapKey builds) or
 * replaced by a name carrying the SN, source URL and duration. The static fields are shared by all
 * instances, and rewrite also reports live state to TrackerClient.
 */
package com.galvilor.core.m3u8;

import com.galvilor.core.m3u8.data.ExtInf;
import com.galvilor.core.segment.Segment;
import com.galvilor.core.tracking.TrackerClient;
import com.galvilor.core.utils.ProxyHttpHelper;
import com.galvilor.core.utils.UtilFunc;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a media playlist and rewrites it for HlsProxy: relative VOD segment names stay (found
 * again through getSegMap), live or absolute ones become "name-SN.ts?url=...&duration=...".
 */
public class Parser {

    /**
     * Extra headers sent with every playlist fetch; null sends none.
     */
    public static Map<String, String> httpHeaders;
    /**
     * With isFirstRequestOfSameM3u8 also set, a live playlist's rewrite starts near the live edge.
     */
    public static boolean fastStartup;
    public static boolean isFirstRequestOfSameM3u8;
    /**
     * Set by each rewrite from the first segment's URI; when true, segments are renamed even for
     * VOD.
     */
    public static boolean isAbsolutePath;
    /**
     * URI of the last #EXT-X-KEY tag rewriteKey saw, before it was replaced with LOCAL_KEY_NAME.
     */
    public static String keyUri;

    /**
     * How many of the newest segments a fast-startup live playlist keeps.
     */
    private static final int LIVE_EDGE_SEGMENTS = 3;
    private static final String LOCAL_KEY_NAME = "enc.key";
    private static final String MEDIA_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE:";

    /**
     * What fetch requests; after a master playlist it stays the chosen variant for later calls.
     */
    private URL requestURL;
    /**
     * Base for resolving relative URIs, replaced by the final URL after redirects on each
     * successful fetch.
     */
    private URL originalURL;
    /**
     * Last rewritten playlist, read by getM3u8String without taking the lock.
     */
    private volatile String m3u8String;
    /**
     * Segments of relative VOD playlists, keyed by segMapKey. Each rewrite clears and refills the
     * map, and getSegMap hands it out to callers who read it outside the lock.
     */
    private final Map<String, Segment> segMap = new ConcurrentHashMap<>();
    /**
     * SN the rewritten playlist starts at; -1 keeps all segments. Once fast startup sets it, later
     * rewrites of a moving live window also drop the segments before it.
     */
    private long firstSN = -1;

    public Parser(String url) throws MalformedURLException {
        requestURL = originalURL = new URL(url);
    }

    /**
     * Synchronized because fetch and rewrite change requestURL, originalURL, firstSN and segMap.
     */
    public synchronized String getMediaPlaylist(int maxRetries) throws IOException {
        String text = fetch(maxRetries);
        // Any #EXT-X-STREAM-INF marks a master playlist. Its first variant is resolved against the
        // master's final URL and fetched in its place.
        if (text.contains("#EXT-X-STREAM-INF")) {
            requestURL = new URL(originalURL, firstVariant(text));
            Logger.i("master playlist, first variant " + requestURL);
            text = fetch(maxRetries);
        }
        m3u8String = rewrite(text);
        return m3u8String;
    }

    private String fetch(int maxRetries) throws IOException {
        // Makes maxRetries + 1 attempts with no pause; e.g. maxRetries 2 allows three tries, and
        // the third failure is thrown.
        for (int attempt = 0; ; attempt++) {
            Request.Builder request = new Request.Builder().url(requestURL);
            if (httpHeaders != null) {
                for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
                    request.header(entry.getKey(), entry.getValue());
                }
            }
            try (Response response = ProxyHttpHelper.getInstance().getOkHttpClient().newCall(request.build()).execute()) {
                String body = response.body().string();
                // A non-2xx answer or a body not starting with #EXTM3U becomes an IOException, so
                // it is retried like a network error.
                if (!response.isSuccessful() || !body.startsWith("#EXTM3U")) {
                    throw new IOException("playlist " + requestURL + " answered " + response.code());
                }
                // OkHttp's response request holds the URL after redirects, so relative URIs
                // resolve against where the playlist really came from.
                originalURL = response.request().url().url();
                return body;
            } catch (IOException e) {
                if (attempt >= maxRetries) throw e;
                Logger.w("retry playlist after " + e.getMessage());
            }
        }
    }

    /**
     * Returns the first non-blank, non-# line after the first #EXT-X-STREAM-INF, skipping other
     * tags in between.
     */
    private static String firstVariant(String text) throws IOException {
        boolean streamInf = false;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) streamInf = true;
            else if (streamInf && !line.isEmpty() && !line.startsWith("#")) return line;
        }
        throw new IOException("master playlist without variant");
    }

    private String rewrite(String text) throws IOException {
        List<String> header = new ArrayList<>();
        List<List<String>> segments = new ArrayList<>();
        // pending collects lines until a URI line closes a segment. It stays the header list until
        // the first #EXTINF, so tags before that stay in the header.
        List<String> pending = header;
        long mediaSequence = 0;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // The media sequence tag is dropped here and written again after #EXTM3U with the
            // first kept SN.
            if (line.startsWith(MEDIA_SEQUENCE)) {
                mediaSequence = Long.parseLong(line.substring(MEDIA_SEQUENCE.length()).trim());
                continue;
            }
            if (pending == header && line.startsWith("#EXTINF")) pending = new ArrayList<>();
            pending.add(line);
            // A line without # is a URI and ends the segment, so every segment list ends with its
            // URI.
            if (!line.startsWith("#")) {
                segments.add(pending);
                pending = new ArrayList<>();
            }
        }
        // A playlist without #EXT-X-ENDLIST counts as live.
        boolean live = !text.contains("#EXT-X-ENDLIST");
        int count = segments.size();
        TrackerClient.setLive(live);
        // For VOD the last SN is sequence + count - 1; e.g. sequence 10 with 5 segments ends at
        // 14.
        if (!live) TrackerClient.setEndSN(mediaSequence + count - 1);
        // Only the first segment's URI decides the absolute case for all of them.
        isAbsolutePath = count > 0 && isAbsolute(last(segments.get(0)));

        if (live && fastStartup && isFirstRequestOfSameM3u8) {
            // E.g. sequence 100 with 8 segments gives firstSN 105, so only segments 105 to 107
            // remain.
            firstSN = mediaSequence + Math.max(0, count - LIVE_EDGE_SEGMENTS);
        }
        // Index of the first kept segment, clamped to 0..count. E.g. firstSN 105 with a later
        // window starting at 103 gives 2, and a window starting past 105 gives 0.
        int from = firstSN < 0 ? 0 : (int) Math.max(0, Math.min(count, firstSN - mediaSequence));

        StringBuilder out = new StringBuilder();
        for (String line : header) {
            out.append(rewriteKey(line)).append('\n');
            // The new media sequence names the first kept SN, so the SNs the player counts match
            // the kept segments.
            if (line.startsWith("#EXTM3U")) out.append(MEDIA_SEQUENCE).append(mediaSequence + from).append('\n');
        }
        // segMap only holds segments of this rewrite.
        segMap.clear();
        List<String> carried = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            List<String> segment = segments.get(i);
            String uri = last(segment);
            if (i < from) {
                // a key or map set by a dropped segment still holds for the ones kept
                for (String tag : segment) {
                    if (tag.startsWith("#EXT-X-KEY") || tag.startsWith("#EXT-X-MAP")) carried.add(tag);
                }
                continue;
            }
            // Carried key or map tags come first, then the kept segment's own tags except its URI.
            carried.addAll(segment.subList(0, segment.size() - 1));
            float duration = 0;
            for (String tag : carried) {
                // Duration comes from the segment's #EXTINF tag and stays 0 without one.
                if (tag.startsWith("#EXTINF")) duration = parseExtInf(tag).duration;
                out.append(rewriteKey(tag)).append('\n');
            }
            carried.clear();
            long sn = mediaSequence + i;
            URL segUrl = new URL(originalURL, uri);
            if (live || isAbsolutePath) {
                out.append(localName(segUrl.getPath())).append('-').append(sn)
                        .append(segUrl.getPath().endsWith(".m4s") ? ".m4s" : ".ts")
                        .append("?url=").append(URLEncoder.encode(segUrl.toString(), "UTF-8"))
                        .append("&duration=").append(duration).append('\n');
            } else {
                // Relative VOD URIs stay as they are. segMap maps the name the proxy rebuilds from
                // the request to a Segment built from the SN, absolute URL and duration.
                segMap.put(segMapKey(uri), new Segment(0, sn, segUrl.toString(), duration));
                out.append(uri).append('\n');
            }
        }
        // Lines after the last URI, such as #EXT-X-ENDLIST, are written unchanged.
        if (pending != header) for (String line : pending) out.append(line).append('\n');
        return out.toString();
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    private static boolean isAbsolute(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("/");
    }

    private static ExtInf parseExtInf(String tag) {
        // Text after the first colon is parsed. E.g. "#EXTINF:4.004,title" gives 4.004 and
        // "title", and "#EXTINF:6" gives 6 with an empty title.
        String value = tag.substring(tag.indexOf(':') + 1);
        int comma = value.indexOf(',');
        return comma < 0 ? new ExtInf(Float.parseFloat(value.trim()), "")
                : new ExtInf(Float.parseFloat(value.substring(0, comma).trim()), value.substring(comma + 1));
    }

    private static String localName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        // Keeps the last path part up to its first dot, minus anything other than letters, digits
        // and underscore. E.g. "my seg.01.ts" gives "myseg", and an empty result becomes "seg".
        name = (dot < 0 ? name : name.substring(0, dot)).replaceAll("[^A-Za-z0-9_]", "");
        return name.isEmpty() ? "seg" : name;
    }

    private static String rewriteKey(String line) {
        // Records the quoted URI and puts LOCAL_KEY_NAME in its place, e.g. URI="k.key" becomes
        // URI="enc.key". Other lines, and key tags without URI=", pass unchanged.
        if (!line.startsWith("#EXT-X-KEY")) return line;
        int start = line.indexOf("URI=\"");
        if (start < 0) return line;
        start += 5;
        int end = line.indexOf('"', start);
        keyUri = line.substring(start, end);
        return line.substring(0, start) + LOCAL_KEY_NAME + line.substring(end);
    }

    /** The name as HlsProxy rebuilds it from a request: last path part and its decoded, re-encoded query. */
    private static String segMapKey(String uri) throws UnsupportedEncodingException {
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        // URLDecoder turns '+' into a space, so spaces are set back to '+'.
        String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8").replace(' ', '+');
        if (q < 0) return name;
        // Parameters keep their first-seen order, and a repeated key collects all its values in
        // order.
        Map<String, List<String>> params = new LinkedHashMap<>();
        StringTokenizer st = new StringTokenizer(uri.substring(q + 1), "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int sep = pair.indexOf('=');
            String key = URLDecoder.decode(sep < 0 ? pair : pair.substring(0, sep), "UTF-8").trim();
            String value = sep < 0 ? "" : URLDecoder.decode(pair.substring(sep + 1), "UTF-8");
            List<String> values = params.get(key);
            if (values == null) params.put(key, values = new ArrayList<>());
            values.add(value);
        }
        String query = UtilFunc.asUrlParams(params);
        // A null query from asUrlParams leaves the bare name.
        return query == null ? name : name + '?' + query;
    }

    public String getM3u8String() {
        return m3u8String;
    }

    public URL getOriginalURL() {
        return originalURL;
    }

    /**
     * Returns the live map, which the next rewrite clears and refills.
     */
    public Map<String, Segment> getSegMap() {
        return segMap;
    }
}
