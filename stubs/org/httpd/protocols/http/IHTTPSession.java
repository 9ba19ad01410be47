// Stand-in for org.httpd.protocols.http.IHTTPSession (see NanoHTTPD here): one request.
package org.httpd.protocols.http;

import java.util.List;
import java.util.Map;

public interface IHTTPSession {

    /** The decoded path, without the query. */
    String getUri();

    Map<String, List<String>> getParameters();

    /** Names in lower case. */
    Map<String, String> getHeaders();
}
