/*
 * Checks that a segment id depends on the segment, not the viewer: two URLs for SN 7 that differ
 * in user, password and token give one id, and SN 8 gives another.
 */
package com.galvilor.core.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class SegmentIdTest {

    @Test
    public void viewersWithOtherCredentialsGetTheSameIdAndOtherSegmentsAnother() {
        String id = new Segment(0, 7, "http://localhost:8080/live/ana/pw1/101_7.ts?token=a", 2).getSegId();
        assertEquals(id, new Segment(0, 7, "http://localhost:8080/live/bia/pw2/101_7.ts?token=b", 2).getSegId());
        assertNotEquals(id, new Segment(0, 8, "http://localhost:8080/live/ana/pw1/101_8.ts?token=a", 2).getSegId());
    }
}
