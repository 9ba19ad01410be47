/*
 * Carries one media segment through loading: level, sequence number, id, duration and source URL
 * are set only by a constructor, while the bytes, content type and completion flag are filled in
 * later through setters. The four-argument constructor derives the id from a static, replaceable
 * generator shared by every instance; the three-argument one takes the id as given. The default
 * content type is also static and is copied into each instance when it is created.
 */
package com.galvilor.core.segment;

import com.galvilor.core.download.ProxyCacheUtils;

import java.io.Serializable;

public class Segment implements Serializable {
    private int level;
    private long SN;
    private String segId;
    private float duration;
    private String urlString;
    private byte[] buffer;
    /**
     * Copied from the static default at construction, so a later setDefaultContentType does not
     * change segments that already exist.
     */
    private String contentType = defaultContentType;
    private boolean completed;
    private int bufLength;

    private static String defaultContentType = "video/mp2t";

    private static SegmentIdGenerator segmentIdGenerator = new DefaultSegmentIdGenerator();

    public Segment(int level, long SN, String urlString, float duration) {
        this.level = level;
        this.SN = SN;
        // The id comes from whichever generator is installed at this moment and is stored, so
        // replacing the generator later leaves this segment's id as it is.
        this.segId = segmentIdGenerator.onSegmentId(SN, urlString);
        this.urlString = urlString;
        this.duration = duration;
    }

    /**
     * Leaves urlString null and duration 0; only level, SN and the given id are set.
     */
    public Segment(int level, long SN, String segId) {
        this.level = level;
        this.SN = SN;
        this.segId = segId;
    }

    /**
     * 设置唯一标识符生成器，传入null时保持不变
     */
    public static void setSegmentIdGenerator(SegmentIdGenerator segmentIdGenerator) {
        if (segmentIdGenerator != null)
            Segment.segmentIdGenerator = segmentIdGenerator;
    }

    public static String getKeyForDiskCache(String urlString) {
        return ProxyCacheUtils.computeMD5(urlString);
    }

    public int getBufLength() {
        return bufLength;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * buffer must not be null, since its length is read first; bufLength stays 0 until this is
     * called.
     */
    public void setBuffer(byte[] buffer) {
        this.bufLength = buffer.length;
        this.buffer = buffer;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public float getDuration() {
        return duration;
    }

    public int getLevel() {
        return level;
    }

    public long getSN() {
        return SN;
    }

    public String getUrlString() {
        return urlString;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getSegId() {
        return segId;
    }

    public static String getDefaultContentType() {
        return defaultContentType;
    }

    public static void setDefaultContentType(String defaultContentType) {
        Segment.defaultContentType = defaultContentType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Segment{");
        sb.append("level=").append(level);
        sb.append(", SN=").append(SN);
        sb.append(", segId='").append(segId).append('\'');
        sb.append(", duration=").append(duration);
        sb.append('}');
        return sb.toString();
    }


}
