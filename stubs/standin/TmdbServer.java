// Stands in for The Movie Database: api.themoviedb.org (3/search/movie) and image.tmdb.org (t/p/<size>/<file>).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/** Searches stubs/data/tmdb.json; images come from stubs/data/tmdb/. */
class TmdbServer extends NanoHTTPD {

    TmdbServer(String host, int port) {
        super(host, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            // The size part is matched but not applied: the stored file is sent as is, where
            // image.tmdb.org serves the image scaled to that size.
            if (uri.matches("/t/p/[a-z0-9_]+/[^/]+")) {
                return StandIns.file(StandIns.data("tmdb/" + uri.substring(uri.lastIndexOf('/') + 1)));
            }
            if (!uri.equals("/3/search/movie")) {
                return StandIns.text(Response.Status.NOT_FOUND, "not found");
            }
            Map<String, String> q = session.getParms();
            // Any non-empty api_key passes here; TMDB answers keys it did not issue with this same
            // 401 error.
            if (q.get("api_key") == null || q.get("api_key").isEmpty()) {
                return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "application/json",
                        "{\"status_code\":7,\"status_message\":\"Invalid API key: You must be granted a valid key.\",\"success\":false}");
            }
            String query = String.valueOf(q.get("query")).toLowerCase(Locale.ROOT).trim();
            JsonArray results = new JsonArray();
            for (JsonElement e : StandIns.load("tmdb.json").getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                if (!query.isEmpty() && (m.get("title").getAsString().toLowerCase(Locale.ROOT).contains(query)
                        || m.get("original_title").getAsString().toLowerCase(Locale.ROOT).contains(query))) {
                    results.add(m);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("page", 1);
            o.add("results", results);
            o.addProperty("total_pages", results.size() == 0 ? 0 : 1);
            o.addProperty("total_results", results.size());
            return StandIns.json(o);
        } catch (Exception e) {
            return StandIns.text(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }
}
