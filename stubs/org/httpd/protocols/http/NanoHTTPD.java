// Stand-in for the org.httpd.protocols.http web server API, which no repository serves under that
// name: the members the app calls, handing on to NanoHTTPD 2.3.1 (fi.iki.elonen).
package org.httpd.protocols.http;

import org.httpd.protocols.http.response.Response;

import java.io.IOException;

public abstract class NanoHTTPD {

    private final fi.iki.elonen.NanoHTTPD server;

    /** A null hostname listens on every address; port 0 takes any free port. */
    public NanoHTTPD(String hostname, int port) {
        server = new fi.iki.elonen.NanoHTTPD(hostname, port) {
            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                return NanoHTTPD.this.serve(new org.httpd.protocols.http.HTTPSession(session));
            }
        };
    }

    public abstract Response serve(IHTTPSession session);

    public void start(int timeout) throws IOException {
        server.start(timeout);
    }

    public int getListeningPort() {
        return server.getListeningPort();
    }

    public boolean wasStarted() {
        return server.wasStarted();
    }

    public void stop() {
        server.stop();
    }
}
