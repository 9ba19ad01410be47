// Stands in for the app's own API at https://iptvapi.example/ (checkupdate, ping, the update download).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/** Latest version and its file from stubs/data/app.json and stubs/data/app/; pings and checks are listed at /log. */
class AppApiServer extends NanoHTTPD {

    private final List<String> log = new ArrayList<>();

    AppApiServer(String host, int port) {
        super(host, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String[] path = session.getUri().substring(1).split("/");
            if (path[0].equals("ping") && path.length == 3) {
                record("ping " + path[1] + " " + path[2]);
                return StandIns.text(Response.Status.OK, "pong");
            }
            if (path[0].equals("checkupdate") && path.length == 2 && session.getMethod() == Method.POST) {
                int len = Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"));
                InputStream in = session.getInputStream();
                String body = new String(in.readNBytes(len), StandardCharsets.UTF_8);
                String version = new JsonParser().parse(body).getAsJsonObject().get("versionNumber").getAsString();
                JsonObject app = StandIns.load("app.json").getAsJsonObject();
                JsonObject answer = new JsonObject();
                if (older(version, app.get("latest_version").getAsString())) {
                    answer.addProperty("updatedAppLink", "https://" + session.getHeaders().get("host") + "/download/" + app.get("file").getAsString());
                }
                record("checkupdate " + path[1] + " " + version + " -> " + answer);
                return StandIns.json(answer);
            }
            if (path[0].equals("download") && path.length == 2) {
                return StandIns.file(StandIns.data("app/" + path[1]));
            }
            if (path[0].equals("log")) {
                synchronized (log) {
                    return StandIns.text(Response.Status.OK, String.join("\n", log) + "\n");
                }
            }
            return StandIns.text(Response.Status.NOT_FOUND, "not found");
        } catch (Exception e) {
            return StandIns.text(Response.Status.BAD_REQUEST, String.valueOf(e));
        }
    }

    private void record(String line) {
        line = Instant.now() + " " + line;
        System.out.println("[iptvapi] " + line);
        synchronized (log) {
            log.add(line);
        }
    }

    /** Compares dotted numbers part by part ("1.3" < "1.10"); text that is not a number counts as oldest. */
    private static boolean older(String version, String latest) {
        String[] a = version.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x;
            try {
                x = i < a.length ? Long.parseLong(a[i].trim()) : 0;
            } catch (NumberFormatException e) {
                return true;
            }
            long y = i < b.length ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }
}
