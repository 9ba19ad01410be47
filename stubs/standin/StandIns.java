// Stands in for the outside servers and the host parts the app reaches: starts the Xtream, TMDB, app API and P2P
// tracker/signalling stand-ins and installs the Android key store stand-in.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

/**
 * Xtream at http://localhost:8080/, TMDB at http://api.themoviedb.org/ (127.0.0.1:80),
 * https://image.tmdb.org/ plus https://iptvapi.example/ on 127.0.0.1:443, the P2P tracker
 * https://tracker.hdtvcloud.com/v1 and signaller wss://signal.hdtvcloud.com on 127.0.0.2:443, and
 * the "AndroidKeyStore" provider where Scytale keeps the app's key. Answers come from the
 * data folder (system property standin.data, default stubs/data) and the request.
 */
public final class StandIns {

    private StandIns() {
    }

    /** Starts all stand-ins (servers and key store) once per JVM (Robolectric loads this class once per sandbox). */
    public static void start() {
        synchronized ("standin.StandIns") {
            if (System.getProperty("standin.started") != null) {
                return;
            }
            AndroidKeyStore.install();
            try {
                TmdbServer tmdb = new TmdbServer("127.0.0.1", 80);
                AppApiServer app = new AppApiServer("127.0.0.1", 443);
                NanoHTTPD https = new NanoHTTPD("127.0.0.1", 443) {
                    @Override
                    public Response serve(IHTTPSession session) {
                        String host = String.valueOf(session.getHeaders().get("host")).replaceFirst(":\\d+$", "");
                        return host.equals("image.tmdb.org") ? tmdb.serve(session) : app.serve(session);
                    }
                };
                https.makeSecure(Tls.serverSocketFactory("iptvapi.example", "image.tmdb.org"), null);
                NanoHTTPD[] servers = {new XtreamServer("127.0.0.1", 8080), tmdb, https, TrackerServer.server()};
                // Another test JVM on this machine may hold the ports for a while: wait for them.
                for (int i = 0, tries = 0; i < servers.length; i++) {
                    try {
                        servers[i].start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
                    } catch (java.net.BindException e) {
                        for (int j = 0; j < i; j++) {
                            servers[j].stop();
                        }
                        if (++tries > 600) {
                            throw e;
                        }
                        Thread.sleep(1000);
                        i = -1;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-ins did not start", e);
            }
            System.setProperty("standin.started", "true");
        }
    }

    static File data(String name) {
        return new File(System.getProperty("standin.data", "stubs/data"), name);
    }

    static JsonElement load(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8));
    }

    static NanoHTTPD.Response file(File f) throws IOException {
        if (!f.isFile()) {
            return text(NanoHTTPD.Response.Status.NOT_FOUND, "not found");
        }
        String n = f.getName();
        String mime = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(f.toPath());
        return bytes(mime, bytes);
    }

    static NanoHTTPD.Response bytes(String mime, byte[] bytes) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new java.io.ByteArrayInputStream(bytes), bytes.length);
    }

    static NanoHTTPD.Response text(NanoHTTPD.Response.Status status, String body) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain; charset=utf-8", body);
    }

    static NanoHTTPD.Response json(Object body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=utf-8", String.valueOf(body));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Xtream: http://localhost:8080/ (test/test), TMDB: http://api.themoviedb.org/, "
                + "https://image.tmdb.org/ and https://iptvapi.example/ on 127.0.0.1:443, "
                + "tracker and signaller on 127.0.0.2:443");
        System.out.println("Certificate (PEM): " + System.getProperty("standin.cert"));
        System.out.println("Pings and update checks: https://iptvapi.example/log (and printed here)");
        Thread.currentThread().join();
    }
}
