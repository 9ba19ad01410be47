// Stand-in for org.httpd.protocols.http.HTTPSession (see NanoHTTPD here): a NanoHTTPD 2.3.1
// session seen through IHTTPSession.
package org.httpd.protocols.http;

import java.util.List;
import java.util.Map;

public class HTTPSession implements IHTTPSession {

    private final fi.iki.elonen.NanoHTTPD.IHTTPSession session;

    HTTPSession(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    @Override
    public String getUri() {
        return session.getUri();
    }

    @Override
    public Map<String, List<String>> getParameters() {
        return session.getParameters();
    }

    @Override
    public Map<String, String> getHeaders() {
        return session.getHeaders();
    }
}
