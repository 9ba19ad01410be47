/*
 * Receives the outcome of an asynchronous segment load: body or failure.
 */
package com.galvilor.core.segment;

public interface SegmentLoaderCallback {

    void onResponse(byte[] buffer, String contentType);

    void onFailure(String segId, boolean isFresh);
}
