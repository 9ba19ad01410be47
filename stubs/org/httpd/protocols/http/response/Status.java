// Stand-in for org.httpd.protocols.http.response.Status (see NanoHTTPD there): the statuses the
// app answers with, as NanoHTTPD 2.3.1 describes them.
package org.httpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD.Response.IStatus;

public enum Status implements IStatus {
    OK, FOUND, BAD_REQUEST;

    @Override
    public String getDescription() {
        return fi.iki.elonen.NanoHTTPD.Response.Status.valueOf(name()).getDescription();
    }

    @Override
    public int getRequestStatus() {
        return fi.iki.elonen.NanoHTTPD.Response.Status.valueOf(name()).getRequestStatus();
    }
}
