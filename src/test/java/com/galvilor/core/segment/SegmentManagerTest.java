/*
 * Tests the segment cache with a memory count limit, a disk byte limit and a directory. The
 * observer records every SN the cache reports dropped from memory or from disk. Each segment is
 * 1000 bytes of its SN, so the disk limits map directly onto segment counts. With a disk limit,
 * segments spill to files and the oldest leave first; with a limit of 0, nothing is written and
 * only the newest stay in memory.
 */
package com.galvilor.core.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentManagerTest {

    private final List<Long> memoryRemoved = new ArrayList<>();
    private final List<Long> diskRemoved = new ArrayList<>();

    private SegmentManager manager(int count, long bytes, File dir) {
        SegmentManager m = new SegmentManager(count, bytes, dir);
        m.setObserver(new SegmentManager.Observer() {
            public void onMemorySegmentRemoved(long sn) { memoryRemoved.add(sn); }
            public void onDiskSegmentRemoved(long sn) { diskRemoved.add(sn); }
        });
        return m;
    }

    private static Segment segment(long sn) {
        Segment s = new Segment(0, sn, "seg" + sn);
        byte[] b = new byte[1000];
        Arrays.fill(b, (byte) sn);
        s.setBuffer(b);
        return s;
    }

    private static long used(File dir) {
        long n = 0;
        // Sums the sizes of the files in the cache directory, the disk use that must stay within
        // the limit.
        for (File f : dir.listFiles()) n += f.length();
        return n;
    }

    @Test
    public void vodSegmentsStayWithinTheDiskLimitAndTheObserverHearsThoseThatLeave() throws Exception {
        File dir = Files.createTempDirectory("vod").toFile();
        // A 3000-byte limit holds three 1000-byte segments, so caching SN 1 to 5 must drop SN 1
        // and then SN 2 from disk.
        SegmentManager m = manager(2, 3000, dir);
        for (long sn = 1; sn <= 5; sn++) {
            m.cache("seg" + sn, segment(sn));
            assertTrue(used(dir) <= 3000);
        }
        assertEquals(Arrays.asList(1L, 2L), diskRemoved);
        assertFalse(m.contains("seg2"));
        // out of memory (count 2) but on disk
        assertArrayEquals(segment(3).getBuffer(), m.get("seg3").getBuffer());

        m.release();
        assertEquals(0, dir.listFiles().length);
        assertFalse(m.contains("seg5"));
    }

    @Test
    public void segmentWhoseFileVanishedLeavesOnItsSnNotice() throws Exception {
        File dir = Files.createTempDirectory("vod").toFile();
        SegmentManager m = manager(1, 1 << 20, dir);
        m.cache("seg7", segment(7));
        m.cache("seg8", segment(8));
        // Deletes seg7's file without telling the manager: it still reports the key as held, but
        // get yields null.
        new File(dir, Segment.getKeyForDiskCache("seg7")).delete();
        assertTrue(m.contains("seg7"));
        assertNull(m.get("seg7"));

        // Removing by SN drops the stale entry, reports a disk removal for 7 and leaves seg8 in
        // place.
        m.removeBySN(7);
        assertEquals(Arrays.asList(7L), diskRemoved);
        assertFalse(m.contains("seg7"));
        assertTrue(m.contains("seg8"));
    }

    @Test
    public void liveKeepsTheNewestInMemoryOnly() throws Exception {
        File dir = Files.createTempDirectory("live").toFile();
        // Memory holds two, so caching a third pushes SN 1 out, and nothing ever lands in the
        // directory.
        SegmentManager m = manager(2, 0, dir);
        for (long sn = 1; sn <= 3; sn++) m.cache("seg" + sn, segment(sn));
        assertEquals(Arrays.asList(1L), memoryRemoved);
        assertFalse(m.contains("seg1"));
        assertTrue(m.contains("seg3"));
        assertEquals(0, dir.listFiles().length);
    }
}
