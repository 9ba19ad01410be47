/*
 * Keeps segments in two insertion-ordered maps: memory holds full segments up to a count, and disk
 * holds buffer-less entries whose bytes live in files under cacheDir, with per-id sizes summed
 * into diskUsed. cache and removeBySN change the maps under the manager's lock, collect the SNs
 * that left, and call tell only after leaving the lock. get serves from memory first, then reads a
 * fresh copy from the file. release empties both tiers and deletes the files without telling the
 * observer.
 */
package com.galvilor.core.segment;

import com.orhanobut.logger.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cached segments by id: the newest memoryCountLimit in memory and, when diskBytes > 0 (VOD), every cached segment
 * also on disk under cacheDir, the oldest leaving when they pass diskBytes. The observer hears each that leaves.
 */
public class SegmentManager {

    public interface Observer {
        void onMemorySegmentRemoved(long sn);

        void onDiskSegmentRemoved(long sn);
    }

    private final int memoryCountLimit;
    private final long diskBytes;
    private final File cacheDir;
    /**
     * Insertion order: re-caching an id already present keeps its place, so eviction goes by first
     * caching, not by use.
     */
    private final LinkedHashMap<String, Segment> memory = new LinkedHashMap<>();
    /** Segments on disk, without buffer. */
    private final LinkedHashMap<String, Segment> disk = new LinkedHashMap<>();
    private final Map<String, Integer> diskSizes = new HashMap<>();
    private long diskUsed;
    private Observer observer;

    public SegmentManager(int memoryCountLimit, long diskBytes, File cacheDir) {
        this.memoryCountLimit = memoryCountLimit;
        // With no directory there is no disk tier, whatever diskBytes says.
        this.diskBytes = cacheDir == null ? 0 : diskBytes;
        this.cacheDir = cacheDir;
        if (this.diskBytes > 0) cacheDir.mkdirs();
    }

    /** Sets the observer. */
    public synchronized void setObserver(Observer observer) {
        this.observer = observer;
    }

    public synchronized boolean contains(String segId) {
        return memory.containsKey(segId) || disk.containsKey(segId);
    }

    /** The segment with its buffer, or null when it is not cached or its file cannot be read. */
    public synchronized Segment get(String segId) {
        Segment segment = memory.get(segId);
        if (segment != null) return segment;
        Segment entry = disk.get(segId);
        if (entry == null) return null;
        try {
            Segment loaded = new Segment(entry.getLevel(), entry.getSN(), segId);
            File file = file(segId);
            // The buffer is sized from the file's length and filled completely; each disk hit
            // returns a new Segment, unlike a memory hit, which returns the cached instance.
            byte[] buffer = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(buffer);
            }
            loaded.setBuffer(buffer);
            loaded.setContentType(entry.getContentType());
            return loaded;
        } catch (IOException e) {
            Logger.w("segment %s not readable from disk", segId);
            return null;
        }
    }

    public void cache(String segId, Segment segment) {
        List<Long> memoryRemoved = new ArrayList<>();
        List<Long> diskRemoved = new ArrayList<>();
        synchronized (this) {
            memory.put(segId, segment);
            // An id already on disk is not rewritten, so its file and size stay from the first
            // caching; a failed write leaves the segment in memory only.
            if (diskBytes > 0 && !disk.containsKey(segId)) {
                try {
                    try (FileOutputStream out = new FileOutputStream(file(segId))) {
                        out.write(segment.getBuffer());
                    }
                    Segment entry = new Segment(segment.getLevel(), segment.getSN(), segId);
                    entry.setContentType(segment.getContentType());
                    disk.put(segId, entry);
                    diskSizes.put(segId, segment.getBufLength());
                    diskUsed += segment.getBufLength();
                } catch (IOException e) {
                    Logger.w("segment %s not written to disk", segId);
                }
            }
            Iterator<Segment> it = memory.values().iterator();
            // Example: with limit 2 holding a and b, caching c makes memory 3 and evicts a, the
            // oldest inserted; its disk copy stays.
            while (memory.size() > memoryCountLimit && it.hasNext()) {
                memoryRemoved.add(it.next().getSN());
                it.remove();
            }
            // Example: diskBytes 1000 with 400 and 400 stored, caching 300 gives 1100, so the
            // oldest 400 goes and diskUsed becomes 700. A segment larger than diskBytes by itself
            // empties the disk tier, itself included.
            while (diskUsed > diskBytes && !disk.isEmpty()) {
                String oldest = disk.keySet().iterator().next();
                diskRemoved.add(disk.get(oldest).getSN());
                dropFromDisk(oldest, memoryRemoved);
            }
        }
        // Outside the lock, so observer code runs without holding the manager.
        tell(memoryRemoved, diskRemoved);
    }

    /** The segment of this SN is no longer to be had: drops it wherever it is and tells the observer. */
    public void removeBySN(long SN) {
        List<Long> memoryRemoved = new ArrayList<>();
        List<Long> diskRemoved = new ArrayList<>();
        synchronized (this) {
            // Iterates a copy because dropFromDisk removes from disk inside the loop; it also
            // takes the memory copy, so the memory loop below finds only segments that were in
            // memory alone.
            for (Map.Entry<String, Segment> e : new ArrayList<>(disk.entrySet())) {
                if (e.getValue().getSN() == SN) {
                    diskRemoved.add(SN);
                    dropFromDisk(e.getKey(), memoryRemoved);
                }
            }
            for (Iterator<Segment> it = memory.values().iterator(); it.hasNext(); ) {
                if (it.next().getSN() == SN) {
                    it.remove();
                    memoryRemoved.add(SN);
                }
            }
        }
        tell(memoryRemoved, diskRemoved);
    }

    /** Drops every segment and its file. */
    public synchronized void release() {
        memory.clear();
        for (String segId : disk.keySet()) file(segId).delete();
        disk.clear();
        diskSizes.clear();
        diskUsed = 0;
    }

    /** A VOD segment leaves memory with its file. */
    private void dropFromDisk(String segId, List<Long> memoryRemoved) {
        Segment entry = disk.remove(segId);
        // diskSizes and disk always change together, so the size is there to subtract.
        diskUsed -= diskSizes.remove(segId);
        file(segId).delete();
        if (memory.remove(segId) != null) memoryRemoved.add(entry.getSN());
    }

    private File file(String segId) {
        return new File(cacheDir, Segment.getKeyForDiskCache(segId));
    }

    private void tell(List<Long> memoryRemoved, List<Long> diskRemoved) {
        if (observer == null) return;
        for (long sn : memoryRemoved) observer.onMemorySegmentRemoved(sn);
        for (long sn : diskRemoved) observer.onDiskSegmentRemoved(sn);
    }
}
