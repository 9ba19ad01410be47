package com.galvilor.core.hls;

/**
 * Estimates how many seconds of media the player holds ahead: the durations of the segments
 * served since the last reset, less the time played since the first of them.
 */
public class HlsPredictor {

    private static final HlsPredictor instance = new HlsPredictor();

    private float servedDuration;
    private long startTime;
    private long lastSN = -1;

    public static HlsPredictor getInstance() {
        return instance;
    }

    public synchronized void addDuration(float duration, long SN) {
        if (SN == lastSN) return;
        lastSN = SN;
        if (startTime == 0) startTime = System.currentTimeMillis();
        servedDuration += duration;
    }

    public synchronized float getAvailableDuration() {
        if (startTime == 0) return 0;
        float played = (System.currentTimeMillis() - startTime) / 1000f;
        return Math.max(0, servedDuration - played);
    }

    public synchronized void reset() {
        servedDuration = 0;
        startTime = 0;
        lastSN = -1;
    }
}
