/*
 * Contract for turning a segment's SN and URL into its id.
 */
package com.galvilor.core.segment;

public interface SegmentIdGenerator {

    String onSegmentId(long SN, String urlString);
}
