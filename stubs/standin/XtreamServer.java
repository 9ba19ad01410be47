// Stands in for the Xtream Codes IPTV server (player_api.php, xmltv.php, live/movie/series streams, images).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/** Answers from stubs/data/xtream.json; accounts, catalogue, EPG schedules and the live segment are read per request. */
class XtreamServer extends NanoHTTPD {

    private static final DateTimeFormatter XMLTV = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC);

    XtreamServer(String host, int port) {
        super(host, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            JsonObject d = StandIns.load("xtream.json").getAsJsonObject();
            String base = "http://" + session.getHeaders().getOrDefault("host", "localhost:8080") + "/";
            Map<String, String> q = session.getParms();
            String[] path = session.getUri().substring(1).split("/");
            switch (path[0]) {
                case "player_api.php":
                    return playerApi(d, base, account(d, q.get("username"), q.get("password")), q);
                case "xmltv.php":
                    return xmltv(d, base, account(d, q.get("username"), q.get("password")));
                case "images":
                    return StandIns.file(StandIns.data("images/" + path[path.length - 1]));
                case "live":
                case "movie":
                case "series":
                    JsonObject acc = path.length == 4 ? account(d, path[1], path[2]) : null;
                    if (acc == null || !active(acc)) {
                        return StandIns.text(Response.Status.FORBIDDEN, "forbidden");
                    }
                    return path[0].equals("live") ? live(d, path[3]) : vod(d, path[0], path[3]);
                default:
                    return StandIns.text(Response.Status.NOT_FOUND, "not found");
            }
        } catch (Exception e) {
            return StandIns.text(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    private static JsonObject account(JsonObject d, String user, String pass) {
        for (JsonElement e : d.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(user) && a.get("password").getAsString().equals(pass)) {
                return a;
            }
        }
        return null;
    }

    private static long seconds(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    private static boolean active(JsonObject acc) {
        return seconds(acc.get("exp_date").getAsString()) + 86400 > System.currentTimeMillis() / 1000;
    }

    private static Response playerApi(JsonObject d, String base, JsonObject acc, Map<String, String> q) {
        String action = q.get("action");
        if (acc == null || (action != null && !active(acc))) {
            return StandIns.json("{\"user_info\":{\"auth\":0}}");
        }
        // Without an action the real player_api.php also sends server_info beside user_info, and
        // more user fields such as username and max_connections; here only message, auth, status
        // and exp_date are sent.
        if (action == null) {
            JsonObject u = new JsonObject();
            u.addProperty("message", "");
            u.addProperty("auth", 1);
            u.addProperty("status", active(acc) ? "Active" : "Expired");
            u.addProperty("exp_date", String.valueOf(seconds(acc.get("exp_date").getAsString())));
            JsonObject o = new JsonObject();
            o.add("user_info", u);
            return StandIns.json(o);
        }
        // The real player_api.php also answers actions such as get_vod_info and get_short_epg and
        // filters stream lists by category_id; here any other action gives an empty list and
        // category_id is ignored.
        switch (action) {
            case "get_live_categories":
                return StandIns.json(d.get("live_categories"));
            case "get_vod_categories":
                return StandIns.json(d.get("vod_categories"));
            case "get_series_categories":
                return StandIns.json(d.get("series_categories"));
            case "get_live_streams":
            case "get_vod_streams":
            case "get_series":
                return StandIns.json(streams(d, base, action));
            case "get_series_info":
                return StandIns.json(seriesInfo(d, base, q.get("series_id")));
            default:
                return StandIns.json("[]");
        }
    }

    private static JsonArray streams(JsonObject d, String base, String action) {
        boolean live = action.equals("get_live_streams");
        boolean series = action.equals("get_series");
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : d.getAsJsonArray(live ? "live_streams" : series ? "series" : "vod_streams")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("num", ++num);
            o.addProperty("name", s.get("name").getAsString());
            if (series) {
                o.addProperty("series_id", s.get("series_id").getAsInt());
                o.addProperty("cover", base + "images/" + s.get("cover").getAsString());
                for (String k : new String[]{"plot", "cast", "director", "genre", "releaseDate", "youtube_trailer"}) {
                    o.addProperty(k, s.get(k).getAsString());
                }
                o.addProperty("last_modified", String.valueOf(seconds(s.get("last_modified").getAsString())));
                JsonArray backdrops = new JsonArray();
                if (!s.get("backdrop").getAsString().isEmpty()) {
                    backdrops.add(base + "images/" + s.get("backdrop").getAsString());
                }
                o.add("backdrop_path", backdrops);
            } else {
                o.addProperty("stream_id", s.get("stream_id").getAsInt());
                o.addProperty("stream_icon", base + "images/" + s.get("icon").getAsString());
            }
            if (live) {
                o.addProperty("epg_channel_id", s.get("epg_channel_id").getAsString());
            } else {
                o.addProperty("rating_5based", Math.round(s.get("rating").getAsDouble() * 5) / 10.0);
            }
            if (!live && !series) {
                o.addProperty("added", String.valueOf(seconds(s.get("added").getAsString())));
                o.addProperty("container_extension", s.get("container_extension").getAsString());
            }
            o.addProperty("category_id", s.get("category_id").getAsString());
            out.add(o);
        }
        return out;
    }

    private static JsonObject findSeries(JsonObject d, String id) {
        for (JsonElement e : d.getAsJsonArray("series")) {
            if (e.getAsJsonObject().get("series_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject seriesInfo(JsonObject d, String base, String id) {
        JsonObject episodes = new JsonObject();
        JsonObject s = findSeries(d, id);
        if (s != null) {
            for (Map.Entry<String, JsonElement> season : s.getAsJsonObject("seasons").entrySet()) {
                JsonArray list = new JsonArray();
                int num = 0;
                for (JsonElement e : season.getValue().getAsJsonArray()) {
                    JsonObject ep = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", ep.get("id").getAsString());
                    o.addProperty("episode_num", ++num);
                    o.addProperty("title", ep.get("title").getAsString());
                    o.addProperty("container_extension", extension(ep.get("file").getAsString()));
                    JsonObject info = new JsonObject();
                    info.addProperty("movie_image", base + "images/" + s.get("cover").getAsString());
                    o.add("info", info);
                    list.add(o);
                }
                episodes.add(season.getKey(), list);
            }
        }
        // The real get_series_info answer also carries seasons and info beside episodes; only
        // episodes is sent here.
        JsonObject out = new JsonObject();
        out.add("episodes", episodes);
        return out;
    }

    private static String extension(String file) {
        return file.substring(file.lastIndexOf('.') + 1);
    }

    /** Programmes of each schedule repeat from midnight UTC of the day before; those from 3 h ago to 12 h ahead are sent. */
    private static Response xmltv(JsonObject d, String base, JsonObject acc) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"standin\">\n");
        if (acc != null && active(acc)) {
            long now = System.currentTimeMillis() / 1000;
            JsonObject epg = d.getAsJsonObject("epg");
            for (JsonElement e : d.getAsJsonArray("live_streams")) {
                JsonObject s = e.getAsJsonObject();
                if (epg.has(s.get("epg_channel_id").getAsString())) {
                    x.append("<channel id=\"").append(esc(s.get("epg_channel_id").getAsString())).append("\"><display-name>")
                            .append(esc(s.get("name").getAsString())).append("</display-name><icon src=\"")
                            .append(esc(base + "images/" + s.get("icon").getAsString())).append("\"/></channel>\n");
                }
            }
            for (Map.Entry<String, JsonElement> ch : epg.entrySet()) {
                JsonArray progs = ch.getValue().getAsJsonArray();
                long t = now - now % 86400 - 86400;
                for (int i = 0; t < now + 12 * 3600; i++) {
                    JsonObject p = progs.get(i % progs.size()).getAsJsonObject();
                    long stop = t + p.get("minutes").getAsLong() * 60;
                    if (stop > now - 3 * 3600) {
                        x.append("<programme start=\"").append(XMLTV.format(Instant.ofEpochSecond(t))).append("\" stop=\"")
                                .append(XMLTV.format(Instant.ofEpochSecond(stop))).append("\" channel=\"").append(esc(ch.getKey()))
                                .append("\"><title>").append(esc(p.get("title").getAsString())).append("</title><desc>")
                                .append(esc(p.get("desc").getAsString())).append("</desc></programme>\n");
                    }
                    t = stop;
                }
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "application/xml; charset=utf-8", x.append("</tv>\n").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A live window of the last few segments of the current time; each segment is the data segment re-timed to its place. */
    private static Response live(JsonObject d, String name) throws IOException {
        JsonObject seg = d.getAsJsonObject("live_segment");
        int secs = seg.get("seconds").getAsInt();
        long current = System.currentTimeMillis() / 1000 / secs;
        String id = name.replaceFirst("[_.].*", "");
        boolean known = false;
        for (JsonElement e : d.getAsJsonArray("live_streams")) {
            known |= e.getAsJsonObject().get("stream_id").getAsString().equals(id);
        }
        if (known && name.equals(id + ".m3u8")) {
            int window = seg.get("window").getAsInt();
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + secs
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + (current - window + 1) + "\n");
            for (long s = current - window + 1; s <= current; s++) {
                m.append("#EXTINF:").append(secs).append(".0,\n").append(id).append('_').append(s).append(".ts\n");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", m.toString());
        }
        if (known && name.matches("\\d+_\\d+\\.ts") && Long.parseLong(name.replaceAll(".*_|\\.ts", "")) <= current) {
            long seq = Long.parseLong(name.replaceAll(".*_|\\.ts", ""));
            byte[] ts = Files.readAllBytes(StandIns.data("media/" + seg.get("file").getAsString()).toPath());
            return StandIns.bytes("video/mp2t", retime(ts, seq, secs * 90000L));
        }
        return StandIns.text(Response.Status.NOT_FOUND, "not found");
    }

    /**
     * Places an MPEG-TS (188-byte packets, 0x47 sync) of ticks (90 kHz) length as segment seq: adds
     * seq * ticks to every PCR, PTS and DTS and carries each PID's continuity counter on from the segment before.
     */
    static byte[] retime(byte[] in, long seq, long ticks) {
        byte[] b = in.clone();
        long add = seq * ticks;
        int[] perPid = new int[8192];
        for (int p = 0; p + 188 <= b.length; p += 188) {
            perPid[((b[p + 1] & 0x1f) << 8) | (b[p + 2] & 0xff)] += (b[p + 3] >> 4) & 1;
        }
        int[] cc = new int[8192];
        for (int p = 0; p + 188 <= b.length; p += 188) {
            if (b[p] != 0x47) {
                continue;
            }
            int i = p + 4;
            int afc = (b[p + 3] >> 4) & 3;
            int pid = ((b[p + 1] & 0x1f) << 8) | (b[p + 2] & 0xff);
            if ((afc & 1) != 0) {
                b[p + 3] = (byte) ((b[p + 3] & 0xf0) | ((seq * perPid[pid] + cc[pid]++) & 15));
            }
            if ((afc & 2) != 0) {
                int len = b[i] & 0xff;
                if (len > 0 && (b[i + 1] & 0x10) != 0) {
                    long pcr = ((b[i + 2] & 0xffL) << 25) | ((b[i + 3] & 0xffL) << 17) | ((b[i + 4] & 0xffL) << 9)
                            | ((b[i + 5] & 0xffL) << 1) | ((b[i + 6] & 0xff) >> 7);
                    pcr = (pcr + add) & 0x1ffffffffL;
                    b[i + 2] = (byte) (pcr >> 25);
                    b[i + 3] = (byte) (pcr >> 17);
                    b[i + 4] = (byte) (pcr >> 9);
                    b[i + 5] = (byte) (pcr >> 1);
                    b[i + 6] = (byte) ((b[i + 6] & 0x7f) | ((pcr & 1) << 7));
                }
                i += 1 + len;
            }
            int sid = i + 3 < p + 188 ? b[i + 3] & 0xff : 0;
            if ((b[p + 1] & 0x40) != 0 && (afc & 1) != 0 && i + 19 <= p + 188 && b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1
                    && (sid == 0xbd || (sid >= 0xc0 && sid <= 0xef))) {
                int flags = (b[i + 7] & 0xff) >> 6;
                if (flags >= 2) {
                    retimeStamp(b, i + 9, add);
                }
                if (flags == 3) {
                    retimeStamp(b, i + 14, add);
                }
            }
        }
        return b;
    }

    private static void retimeStamp(byte[] b, int o, long add) {
        long t = ((b[o] & 0x0eL) << 29) | ((b[o + 1] & 0xffL) << 22) | ((b[o + 2] & 0xfeL) << 14)
                | ((b[o + 3] & 0xffL) << 7) | ((b[o + 4] & 0xffL) >> 1);
        t = (t + add) & 0x1ffffffffL;
        b[o] = (byte) ((b[o] & 0xf1) | ((t >> 29) & 0x0e));
        b[o + 1] = (byte) (t >> 22);
        b[o + 2] = (byte) (((t >> 14) & 0xfe) | 1);
        b[o + 3] = (byte) (t >> 7);
        b[o + 4] = (byte) (((t << 1) & 0xfe) | 1);
    }

    /** movie/u/p/<stream_id>.<ext> and series/u/p/<episode id>.<ext>: the media file the item names. */
    private static Response vod(JsonObject d, String kind, String name) throws IOException {
        String file = null;
        if (kind.equals("movie")) {
            for (JsonElement e : d.getAsJsonArray("vod_streams")) {
                JsonObject m = e.getAsJsonObject();
                if (name.equals(m.get("stream_id").getAsString() + "." + m.get("container_extension").getAsString())) {
                    file = m.get("file").getAsString();
                }
            }
        } else {
            for (JsonElement s : d.getAsJsonArray("series")) {
                for (Map.Entry<String, JsonElement> season : s.getAsJsonObject().getAsJsonObject("seasons").entrySet()) {
                    for (JsonElement e : season.getValue().getAsJsonArray()) {
                        JsonObject ep = e.getAsJsonObject();
                        if (name.equals(ep.get("id").getAsString() + "." + extension(ep.get("file").getAsString()))) {
                            file = ep.get("file").getAsString();
                        }
                    }
                }
            }
        }
        return file == null ? StandIns.text(Response.Status.NOT_FOUND, "not found") : StandIns.file(StandIns.data("media/" + file));
    }
}
