// Stands in for the P2P tracker (https://tracker.hdtvcloud.com/v1) and its signalling server (wss://signal.hdtvcloud.com),
// both on https://127.0.0.2:443 (the hosts file sends both names there).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoWSD;

/**
 * Tracker: POST /v1/channel {channel} answers {"ret":0,"data":{"id":new peer id,"peers":[{"id":..}, ...]}} with the
 * peers already in that channel; POST /v1/channel/leave {channel, id} drops the peer. Signaller: a WebSocket at
 * /?id=peer id; {"action":"signal","to_peer_id":X,"data":..} goes to X as {"action":"signal","from_peer_id":sender,"data":..}.
 */
public final class TrackerServer {

    private TrackerServer() {
    }

    /** The server, for StandIns.start to start once per JVM. */
    static NanoWSD server() throws Exception {
        Server server = new Server();
        server.makeSecure(Tls.serverSocketFactory("tracker.hdtvcloud.com", "signal.hdtvcloud.com"), null);
        return server;
    }

    private static final class Server extends NanoWSD {
        private final Map<String, Set<String>> channels = new HashMap<>();
        private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

        Server() {
            super("127.0.0.2", 443);
        }

        /** No read timeout: a signalling WebSocket stays open while nothing is said. */
        @Override
        public void start(int timeout, boolean daemon) throws IOException {
            // Whatever timeout the caller passes is ignored and 0 is used instead, unlike
            // NanoHTTPD's own start, which applies the given value as the read timeout of each
            // accepted socket; with 0, reads on a socket wait without limit.
            super.start(0, daemon);
        }

        @Override
        protected Response serveHttp(IHTTPSession session) {
            Map<String, String> files = new HashMap<>();
            try {
                session.parseBody(files);
            } catch (IOException | ResponseException e) {
                return StandIns.text(Response.Status.BAD_REQUEST, e.toString());
            }
            JSONObject body = JSON.parseObject(files.get("postData"));
            if (body == null || body.getString("channel") == null) return StandIns.text(Response.Status.BAD_REQUEST, "no channel");
            String channel = body.getString("channel");
            JSONObject answer = new JSONObject();
            answer.put("ret", 0);
            synchronized (channels) {
                Set<String> peers = channels.computeIfAbsent(channel, c -> new LinkedHashSet<>());
                switch (session.getUri()) {
                    case "/v1/channel":
                        JSONArray list = new JSONArray();
                        for (String p : peers) {
                            list.add(new JSONObject().fluentPut("id", p));
                        }
                        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                        peers.add(id);
                        answer.put("data", new JSONObject().fluentPut("id", id).fluentPut("peers", list));
                        break;
                    case "/v1/channel/leave":
                        peers.remove(body.getString("id"));
                        break;
                    default:
                        return StandIns.text(Response.Status.NOT_FOUND, "not found");
                }
            }
            return StandIns.json(answer.toJSONString());
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            List<String> ids = handshake.getParameters().get("id");
            final String id = ids == null ? "" : ids.get(0);
            return new WebSocket(handshake) {
                @Override
                protected void onOpen() {
                    sockets.put(id, this);
                }

                @Override
                protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
                    sockets.remove(id, this);
                }

                @Override
                protected void onMessage(WebSocketFrame message) {
                    JSONObject msg = JSON.parseObject(message.getTextPayload());
                    WebSocket to = sockets.get(String.valueOf(msg.get("to_peer_id")));
                    if (!"signal".equals(msg.getString("action")) || to == null) return;
                    JSONObject out = new JSONObject().fluentPut("action", "signal").fluentPut("from_peer_id", id)
                            .fluentPut("data", msg.get("data"));
                    try {
                        to.send(out.toJSONString());
                    } catch (IOException e) {
                        sockets.remove(msg.getString("to_peer_id"), to);
                    }
                }

                @Override
                protected void onPong(WebSocketFrame pong) {
                }

                @Override
                protected void onException(IOException exception) {
                    sockets.remove(id, this);
                }
            };
        }
    }
}
