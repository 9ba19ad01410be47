package com.galvilor.core.segment;

/**
 * The id is the SN with the segment's file name, so the host, the path before the name (where
 * servers put tokens and credentials) and the query do not enter it.
 */
public class DefaultSegmentIdGenerator implements SegmentIdGenerator {

    @Override
    public String onSegmentId(long SN, String urlString) {
        String path = urlString == null ? "" : urlString.split("[?#]")[0];
        return SN + "-" + path.substring(path.lastIndexOf('/') + 1);
    }
}
