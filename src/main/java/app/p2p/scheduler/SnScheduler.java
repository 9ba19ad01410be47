/*
 * Loads HLS segments by sequence number (SN) from a local cache, from peers over data channels, or
 * over HTTP. loadSegment picks the source from the cache and the seconds of playback already
 * buffered, and may block on a latch while a peer request or announcement is pending. The
 * data-channel callbacks update state shared with loadSegment: cachedSNs, peerSNCounts,
 * requestingPeers and segIdBySN. They also count down the latch loadSegment is waiting on.
 * checkPeers sends prefetch requests for upcoming SNs to peers that advertise them. Live and VOD
 * modes differ in scan window, prefetch offset, cache size and whether PeerCheckScheduler is
 * posted on the main handler.
 */
package app.p2p.scheduler;

import com.alibaba.fastjson.JSONArray;
import com.galvilor.core.hls.HlsPredictor;
import com.galvilor.core.p2p.DataChannel;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.p2p.Scheduler;
import com.galvilor.core.piece.Piece;
import com.galvilor.core.segment.Segment;
import com.galvilor.core.segment.SegmentHttpLoader;
import com.galvilor.core.segment.SegmentManager;
import com.galvilor.core.tracking.TrackerClient;
import com.galvilor.core.utils.FixedThreadPool;
import com.galvilor.core.utils.UtilFunc;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SnScheduler extends Scheduler {

    /**
     * Every use below checks this against null before calling it, because it is volatile and read
     * from several threads.
     */
    volatile SegmentManager segmentManager;
    /**
     * Maps an SN to its segment id for segments received from peers, so that peer requests
     * carrying only an SN can still be resolved.
     */
    Map<Long, String> segIdBySN;
    /**
     * SNs held locally; once an SN is added here it is dropped from peerSNCounts, and later
     * announcements of it are not counted.
     */
    Set<Long> cachedSNs;
    /**
     * Number of peers announcing each uncached SN; a count of 1 is removed rather than lowered to
     * 0, so containsKey means at least one peer has it.
     */
    Map<Long, Integer> peerSNCounts;
    /**
     * SN of the last segment served from cache; checkPeers does nothing while it is 0, and live
     * responses older than hitSN - 1 are dropped.
     */
    long hitSN;
    /**
     * Non-null only while a live loadSegment call waits for some peer to announce requestingSN; a
     * second caller will not start another wait.
     */
    private CountDownLatch liveLatch;
    /**
     * onDataChannelHaveSN resets this to 0 when the awaited SN is announced, which is how
     * loadSegment tells an announcement apart from a timeout.
     */
    private long requestingSN;
    /**
     * Peers asked in the last checkPeers pass; getCheckDelay derives the next check interval from
     * it.
     */
    int prefetchCount = 0;
    /**
     * checkPeers starts scanning at currentSN + prefetchOffset and counts at most scanLimit
     * uncached SNs.
     */
    private int prefetchOffset; private int scanLimit;
    /**
     * Outstanding prefetch requests, SN to peer id; entries are removed on response, download
     * error or piece-not-found.
     */
    private Map<Long, String> requestingPeers;
    /**
     * Set while loadSegment waits for a prefetch of the segment it needs; each callback that
     * clears a requestingPeers entry releases it.
     */
    private CountDownLatch requestLatch;
    /**
     * Set by piece acks and peer responses, then read and reset by the live decision on whether to
     * wait for a peer.
     */
    private boolean isUploader, isReceiver;
    /**
     * SN most recently passed to loadSegment; 0 means no segment has been loaded yet.
     */
    private volatile long currentSN;
    /**
     * Used as the monitor that peer requests for the SN currently loading wait on.
     */
    private volatile Segment currentSegment = null;
    /**
     * Last SN of a VOD stream, taken from the tracker; stays -1 in live mode.
     */
    private long endSN = -1;
    /**
     * checkPeers skips a pass while this is positive and currentSN is within 30 of it.
     */
    long lastCheckSN = -1;
    boolean isLive;
    private Runnable checkPeersTask;

    /**
     * Mode-dependent settings are fixed here, so switching between live and VOD needs a new
     * scheduler.
     */
    public SnScheduler(P2pConfig p2pConfig, P2pStatisticsListener p2pStatisticsListener) {
        super(p2pConfig, p2pStatisticsListener);
        isLive = TrackerClient.isLive();
        Logger.i("Use SnScheduler");
        checkPeersTask = new PeerCheckScheduler(this);
        // Live looks only a few SNs ahead, starting from the next one; VOD scans up to 150 SNs
        // starting two ahead and relies on the posted periodic task instead of per-load checks.
        if (isLive) {
            scanLimit = 5;
            prefetchOffset = 1;
        } else {
            scanLimit = 150;
            prefetchOffset = 2;
            endSN = TrackerClient.getEndSN();
            mainHandler.postDelayed(checkPeersTask, getCheckDelay());
        }

        requestingPeers = new ConcurrentHashMap<>();
        segIdBySN = new ConcurrentHashMap<>();
        cachedSNs = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
        peerSNCounts = new ConcurrentHashMap<>();
        // Live passes 0 as the SegmentManager size argument; only VOD passes the configured
        // maximum buffer size.
        long cacheSize = 0;
        if (!isLive) {
            cacheSize = p2pConfig.getMaxBufferSize();
        }
        Logger.d("scheduler cacheDir: " + TrackerClient.getCacheDir());
        segmentManager = new SegmentManager(p2pConfig.getMemoryCacheCountLimit(), cacheSize, TrackerClient.getCacheDir());
        segmentManager.setObserver(new SegmentRemovalObserver(this));
    }

    @Override
    public void loadSegment(Segment segment, Map<String, String> reqHeaders) {
        String segId = segment.getSegId();
        long segSN = segment.getSN();
        float bufferTime;
        // The predictor estimate is used only for the first load or a sequential one; for example,
        // after loading 41, segment 42 uses the predictor, while a jump to 45 gets 0 and goes to
        // HTTP unless it is cached.
        if (currentSN == 0 || segment.getSN() == currentSN + 1) {
            bufferTime = HlsPredictor.getInstance().getAvailableDuration();
        } else {
            bufferTime = 0;
        }
        Logger.i("HlsPredictor bufferTime: " + bufferTime);

        // The player is queried on the main thread through the handler, waiting at most 70 ms; on
        // timeout or failure bufferedDuration stays -1 and the earlier estimate is kept.
        if (config.getPlayerInteractor() != null) {
            Callable<Long> callable = new Callable<Long>() {

                @Override
                public Long call() throws Exception {

                    return config.getPlayerInteractor().onBufferedDuration();
                }
            };
            FutureTask<Long> future = new FutureTask<>(callable);
            mainHandler.post(future);

            long bufferedDuration = -1;
            try {
                bufferedDuration = future.get(70, TimeUnit.MILLISECONDS);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            if (bufferedDuration >= 0) {
                // Converts milliseconds to seconds, e.g. 7500 becomes 7.5.
                bufferTime = Double.valueOf(bufferedDuration / 1000.0).floatValue();
                Logger.i("onBufferedDuration: " + bufferTime);
            }
        }
        Logger.i("bufferTime: " + bufferTime);

        // Updated before choosing a source so that peer requests and checkPeers see the segment
        // now in flight.
        currentSN = segment.getSN();
        currentSegment = segment;

        // 1. 优先检查segmentManager的缓存
        if (segmentManager != null && segmentManager.contains(segId)) {
            // 如果在cache找到segId
            onCacheHit(segment);
        } else if (bufferTime > 5) {
            // Keeps a 5 s safety margin: bufferTime 8 gives 3000 ms, bufferTime 6 gives 1000 ms,
            // which is raised to 2500. Anything above the data-channel download timeout is capped
            // at that timeout.
            long targetBufferTime = (long) ((bufferTime - 5) * 1000);
            int waitLimitTime;
            if (targetBufferTime > config.getDcDownloadTimeout()) {
                waitLimitTime = config.getDcDownloadTimeout();
            } else {
                waitLimitTime = targetBufferTime < 2500 ? 2500 : (int) targetBufferTime;
            }
            // Waits only when a prefetch for this SN is already out and no other thread holds
            // requestLatch; otherwise it takes the peer-selection branch.
            if (requestingPeers.containsKey(segSN) && requestLatch == null) {
                Logger.i("waiting for requesting sn " + segSN);
                // 等待requestingPeers有结果
                if (isLive) {
                    notifyAllPeers(currentSN);
                }
                requestLatch = new CountDownLatch(1);
                try {
                    // A second cap, so this wait never exceeds 5 s even when the timeout allows
                    // more.
                    if (waitLimitTime > 5000)
                        waitLimitTime = 5000;
                    try {
                        Logger.i("latch await for " + waitLimitTime);
                        requestLatch.await(waitLimitTime, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Cleared in finally so that a later call can wait again even if this wait was
                    // interrupted.
                    requestLatch = null;
                }
                if (segmentManager != null && segmentManager.contains(segId)) {
                    onCacheHit(segment);
                } else {
                    // response已收到或者超时 走http
                    String peerId = requestingPeers.get(segSN);
                    DataChannel dc = null;
                    if (peerId != null)
                        dc = peerManager.get(peerId);
                    byte[] bytes = new byte[0];
                    if (dc != null) {
                        try {
                            bytes = dc.getLoadedBuffer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Resumes over HTTP from the received length only when the server supports
                    // ranges, the channel is still buffering this SN and
                    // UtilFunc.isVideoContentType accepts the partial length. Otherwise the whole
                    // segment is fetched.
                    if (TrackerClient.isHttpRangeSupported() && dc != null
                            && (dc.getCurrentBufSN() == segSN) && UtilFunc.isVideoContentType(bytes.length)) {
                        // 继续http下载
                        Logger.i("miss cache, target has loaded partial");
                        continueDownload(bytes, segment, reqHeaders);
                    } else {
                        // 普通http下载
                        Logger.i("miss cache turn to http loadSegment " + segId);
                        if (dc != null) {
                            // Before a plain HTTP fetch, the channel that failed to deliver is
                            // asked to check whether it should choke.
                            dc.checkIfNeedChoke();
                        }
                        loadFromHttp(segment, reqHeaders);
                    }
                }

            } else {
                // 没有requestingPeers
                Logger.i("isUploader " + isUploader + " isReceiver " + isReceiver);
                DataChannel targetDC = null;
                long timeStamp = System.currentTimeMillis();

                // Peer selection happens only when some peer is idle; otherwise targetDC stays
                // null and the segment is fetched over HTTP.
                if (hasIdlePeers()) {
                    if (peerSNCounts.containsKey(segSN)) {
                        // 根据segmentInfo选择dc
                        targetDC = getTargetPeerBySN(segSN);
                        if (targetDC != null) {
                            if (isLive)
                                notifyAllPeers(currentSN);
                            Logger.i("found sn %d from peer %s", segSN, targetDC.remotePeerId);
                        }
                    }
                    if (targetDC == null && isLive) {

                        // Neither uploading nor receiving: wait with about 80% probability (random
                        // > 0.2). Receiving, with or without uploading: always wait. Only
                        // uploading: do not wait.
                        boolean shouldWaiting = false;
                        if (!isReceiver && !isUploader) {
                            if (Math.random() > 0.2) {
                                shouldWaiting = true;
                            }
                        } else if (isReceiver && isUploader) {
                            shouldWaiting = true;
                        } else if (isReceiver) {
                            shouldWaiting = true;
                        }
                        // Reset after every decision, so the flags only reflect activity since the
                        // previous live load.
                        isReceiver = isUploader = false;
                        if (shouldWaiting && liveLatch == null) {
                            // 等待其他peer
                            requestingSN = segSN;
                            Logger.i("getTargetPeerBySN strat hangup");
                            liveLatch = new CountDownLatch(1);
                            try {
                                // Waits min(4000, waitLimitTime) ms, e.g. waitLimitTime 3000 gives
                                // a 3000 ms wait.
                                int liveWaitingTime = 4000;
                                if (waitLimitTime <= 4000)
                                    liveWaitingTime = waitLimitTime;
                                try {
                                    Logger.i("liveLatch await for " + liveWaitingTime);
                                    liveLatch.await(liveWaitingTime, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } finally {
                                liveLatch = null;
                            }
                            // requestingSN is 0 only if onDataChannelHaveSN saw the SN announced.
                            // All channels are then rescanned, unsorted, for one whose bitfield
                            // has it.
                            if (requestingSN == 0) {
                                targetDC = null;
                                for (DataChannel dataChannel : peerManager.getChannels()) {
                                    if (dataChannel.bitFieldHasSN(segSN)) {
                                        targetDC = dataChannel;
                                        Logger.i("found sn %d from peer %s", segSN, targetDC.remotePeerId);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // leftTime is the part of waitLimitTime not spent waiting, never below 3000 ms;
                // for example a 4000 ms limit with 2500 ms already spent gives 1500, raised to
                // 3000.
                int spendTime = (int) (System.currentTimeMillis() - timeStamp);
                int leftTime = (int) (waitLimitTime - spendTime);
                if (leftTime < 3000)
                    leftTime = 3000;
                if (targetDC != null) {
                    Logger.i("request ts from peer %s timeout %d", targetDC.remotePeerId, leftTime);
                    targetDC.loadBufferFromPeer(segId, segSN,
                            new PeerSegmentCallback(this, targetDC, segSN, segment, reqHeaders), leftTime);
                } else {
                    Logger.i("http loadSegment " + segId);
                    loadFromHttp(segment, reqHeaders);
                }
            }

        } else {
            // 缓冲不足 走http
            if (isLive) {
                notifyAllPeers(currentSN);
            }
            Logger.i("http loadSegment " + segId);
            loadFromHttp(segment, reqHeaders);
        }
        // Live runs a prefetch pass after every load; VOD relies on the periodically posted check
        // task.
        if (isLive)
            checkPeers();
    }

    /**
     * Only SNs not already cached locally add to the peer counts.
     */
    @Override
    public void addPeer(DataChannel dataChannel, JSONArray initSN) {
        super.addPeer(dataChannel, initSN);
        for (int i = 0; i < initSN.size(); i++) {
            Long sn = initSN.getLong(i);
            if (!cachedSNs.contains(sn)) {
                incrementPeerCount(sn);
            }
        }
    }

    /**
     * Undoes the peer's announcements; SNs without a count entry are skipped by
     * decrementPeerCount.
     */
    @Override
    public void breakOffPeer(DataChannel dataChannel) {
        super.breakOffPeer(dataChannel);
        if (dataChannel != null) {
            Set<Long> bitfield = dataChannel.getBitmap();
            for (Long sn : bitfield) {
                decrementPeerCount(sn);
            }
        }
    }

    /**
     * Cancels pending HTTP loads and the periodic check, resets the shared predictor, then hands
     * cache release to a pool thread.
     */
    @Override
    public void destroy() {
        super.destroy();
        Logger.i("SnScheduler destroy");
        SegmentHttpLoader.cancelAllRequests();
        mainHandler.removeCallbacks(checkPeersTask);
        Logger.i("reset HlsPredictor");
        HlsPredictor.getInstance().reset();
        FixedThreadPool.getInstance().execute(new PendingCacheReleaser(this));
    }

    @Override
    public void handshakePeer(DataChannel dataChannel) {
        if (dataChannel != null) {
            dataChannel.sendMetaData(new HashSet<>(cachedSNs));
        }
    }

    /**
     * 从http获取数据
     */
    void loadFromHttp(Segment segment, Map<String, String> reqHeaders) {
        String segId = segment.getSegId();
        SegmentHttpLoader.loadSegment(segment, reqHeaders, new HttpSegmentCallback(this, segment, segId));
    }

    /**
     * Asks only for the bytes not yet received: 300000 peer bytes give "bytes=300000-". This
     * mutates the caller's reqHeaders map.
     */
    final void continueDownload(byte[] firstLoadedData, Segment segment, Map<String, String> reqHeaders) {
        Logger.i("continue download from " + segment.getUrlString() + " range: " + firstLoadedData.length + "-");
        reqHeaders.put("Range", "bytes=" + firstLoadedData.length + "-");
        SegmentHttpLoader.loadSegment(segment, reqHeaders, new MergedHttpSegmentCallback(this, segment, firstLoadedData));
    }

    @Override
    public void onDataChannelRequest(final String remotePeerId, final String _segId, final long SN, boolean notifyImmediately) {
        Logger.d("onDataChannelRequest " + SN + " thread: " + Thread.currentThread().getName());
        DataChannel requestedDataChannel = peerManager.get(remotePeerId);
        if (requestedDataChannel != null) {
            if (segmentManager == null) return;
            String segId;
            if (_segId != null) {
                segId = _segId;
            } else {
                // Requests without a segment id are resolved through segIdBySN; an unknown SN
                // leaves segId null and ends in piece-not-found.
                segId = segIdBySN.get(SN);
            }
            if (segId != null && segmentManager.contains(segId)) {
                // 1. 优先缓存中找segId
                Segment segment = segmentManager.get(segId);
                if (segment != null) {
                    requestedDataChannel.sendBuffer(segment.getBuffer(), segment.getSegId(), segment.getLevel(), segment.getSN());
                } else {
                    // response 'Segment Not Found' to remote peer
                    requestedDataChannel.sendPieceNotFound(segId, SN);
                    Logger.i("notify segment removed " + SN);
                    if (segmentManager != null) {
                        segmentManager.removeBySN(SN);
                    }
                }
            } else if (currentSegment != null && currentSN == SN) {
                // 如果当前segment未下载完暂停请求等待
                Segment currentSegment_ = currentSegment;
                try {
                    Logger.i("peer request " + SN + " wait for " + 4000);
                    synchronized (currentSegment_) {
                        currentSegment_.wait(4000);   // 调用wait()方法 线程会放弃对象锁，进入等待此对象的等待锁定池，只有针对此对象调用notify()方法后本线程才进入对象锁定池准备获取对象锁进入运行状态。
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 如果等到则返回buffer否则返回PieceNotFound
                String segId_ = segIdBySN.get(SN);
                Logger.i("peer request notify _segId " + segId_ + " to " + remotePeerId);
                if (segId_ != null && segmentManager != null) {
                    Segment segment = segmentManager.get(segId_);
                    if (segment != null) {
                        requestedDataChannel.sendBuffer(segment.getBuffer(), segment.getSegId(), segment.getLevel(), segment.getSN());
                    } else {
                        requestedDataChannel.sendPieceNotFound(segId_, SN);
                    }
                } else {
                    requestedDataChannel.sendPieceNotFound(segId_, SN);
                }
            } else {
                requestedDataChannel.sendPieceNotFound(segId, SN);
            }
        }
    }

    @Override
    public void onDataChannelResponse(String remotePeerId, int level, long SN, String _segId, byte[] buffer, int totalRTT) {
        isReceiver = true;
        if (segmentManager != null && !segmentManager.contains(_segId)) {
            // Live drops responses older than the previous hit; with hitSN 50, SN 48 is dropped
            // and SN 49 is kept.
            if (isLive && (SN < hitSN - 1)) {
                // 丢弃旧segment
                return;
            }
            final Segment segment = new Segment(level, SN, _segId);
            segment.setBuffer(buffer);
            segment.setContentType(Segment.getDefaultContentType());

            // Marks the SN as cached, which also clears its peer count, before announcing it to
            // peers.
            addCachedSN(segment.getSN());
            notifyAllPeers(segment.getSN());
            // Caching happens under the shared lock with a second null check, since segmentManager
            // is volatile.
            synchronized (lock) {
                if (segmentManager != null) {
                    Logger.d("segment manager add seg %s", _segId);
                    segmentManager.cache(_segId, segment);
                }
            }

            segIdBySN.put(segment.getSN(), _segId);

            // Clearing the entry and counting down lets a loadSegment waiting for this SN find it
            // in cache.
            if (requestingPeers.containsKey(segment.getSN())) {
                requestingPeers.remove(segment.getSN());
                CountDownLatch latch = requestLatch;
                if (latch != null) {
                    latch.countDown();
                }
            }
            addP2pDownloadedBytes(buffer.length, totalRTT);
        }
    }

    @Override
    public void onDataChannelDownloadError(String remotePeerId, String _segId, long SN) {
        Logger.w("datachannel download error " + SN + " from " + remotePeerId);
        if (requestingPeers.containsKey(SN)) {
            requestingPeers.remove(SN);
            CountDownLatch latch = requestLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    public void onDataChannelHaveSN(String peerId, long segSN) {
        Logger.d("dc %s have %d", peerId, segSN);
        DataChannel dataChannel = peerManager.get(peerId);
        if (dataChannel != null) {
            dataChannel.bitFieldAddSN(segSN);
            if (!cachedSNs.contains(segSN)) {
                // increment peerCount
                incrementPeerCount(segSN);
            }
        }
        // live
        if (isLive && segSN == requestingSN) {
            Logger.i("receive requestingSN " + segSN);
            requestingSN = 0;
            CountDownLatch latch = liveLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    @Override
    public void onDataChannelLostSN(String peerId, long SN) {
        Logger.d("dc %s lost %d", peerId, SN);
        DataChannel dataChannel = peerManager.get(peerId);
        if (dataChannel != null) {
            dataChannel.bitFieldRemoveSN(SN);
            decrementPeerCount(SN);
        }
    }

    @Override
    public void onDataChannelPieceNotFound(String remotePeerId, String _segId, long SN) {
        DataChannel dataChannel = peerManager.get(remotePeerId);
        Logger.i("piece %d not found", SN);
        if (requestingPeers.containsKey(SN)) {
            requestingPeers.remove(SN);
            CountDownLatch latch = requestLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
        if (dataChannel != null) {
            dataChannel.bitFieldRemoveSN(SN);
            decrementPeerCount(SN);
        }
    }

    @Override
    public void onDataChannelPieceAck(String remotePeerId, String _segId, long SN, long idx) {
        isUploader = true;
        super.onDataChannelPieceAck(remotePeerId, _segId, SN, idx);
    }

    /**
     * 3000 ms when the last pass asked no peer; otherwise (0.33·n + 0.67) s, so 3 peers give about
     * 1660 ms.
     */
    final long getCheckDelay() {
        if (prefetchCount == 0)
            return 3000;
        return Double.valueOf((0.33 * prefetchCount + 0.67) * 1000).longValue();
    }

    /**
     * Skips the pass before any cache hit, when VOD has reached its last SN, within 30 SNs of
     * lastCheckSN, or when no peer is idle.
     */
    final void checkPeers() {
        if (hitSN == 0) return;
        if (!isLive && hitSN == endSN) return;
        if (lastCheckSN > 0 && currentSN - lastCheckSN <= 30) return;
        if (!hasIdlePeers()) return;
        Logger.d("-------check peers--------");
        ArrayList<DataChannel> sortedDataChannels = peerManager.getSortedChannels();
        long nextSN = currentSN + prefetchOffset;
        HashSet<DataChannel> chosenDCs = new HashSet<>();
        // 只有未缓存的SN计入扫描次数
        for (int i = 0; chosenDCs.size() < 10 && chosenDCs.size() < sortedDataChannels.size() && i < scanLimit; nextSN++) {
            // Past the VOD end the method returns at once, leaving prefetchCount unchanged.
            if (!isLive && nextSN > endSN) return;
            if (!cachedSNs.contains(nextSN)) {
                if (nextSN != currentSN && peerSNCounts.containsKey(nextSN)) {
                    if (!requestingPeers.containsKey(nextSN)) {
                        // Each SN goes to the first channel in sorted order that has it and has
                        // not been chosen yet in this pass.
                        for (DataChannel dataChannel : sortedDataChannels) {
                            if (!chosenDCs.contains(dataChannel)) {
                                if (dataChannel.bitFieldHasSN(nextSN)) {
                                    Logger.i("request prefetch %d from peer %s", nextSN, dataChannel.remotePeerId);
                                    dataChannel.sendRequestSegmentMsg(nextSN, false);
                                    chosenDCs.add(dataChannel);
                                    requestingPeers.put(nextSN, dataChannel.remotePeerId);
                                    break;
                                }
                            }
                        }
                    }
                }
                i++;
            }
        }
        // Feeds getCheckDelay, so more parallel prefetches shorten the next check interval.
        prefetchCount = chosenDCs.size();
    }

    /**
     * A missing SN starts at 1; an entry that disappears between containsKey and get is left
     * alone.
     */
    private void incrementPeerCount(long sn) {
        if (!peerSNCounts.containsKey(sn)) {
            peerSNCounts.put(sn, 1);
        } else {
            Integer overlap = peerSNCounts.get(sn);
            if (overlap == null) {
                return;
            }
            peerSNCounts.put(sn, overlap + 1);
        }
    }

    /**
     * A count of 1 removes the entry, so no SN is left stored with a count of 0.
     */
    private void decrementPeerCount(long sn) {
        if (peerSNCounts.containsKey(sn)) {
            Integer overlap = peerSNCounts.get(sn);
            if (overlap == null) return;
            if (overlap == 1) {
                peerSNCounts.remove(sn);
            } else {
                peerSNCounts.put(sn, overlap - 1);
            }
        }
    }

    final void notifyAllPeers(long SN) {
        // Sends a HAVE message for this SN to every connected channel whose bitfield lacks it.
        // Live also marks the bitfield, so repeated calls do not resend, while VOD resends each
        // time.
        Logger.i("notifyAllPeers " + SN);
        for (DataChannel dc : peerManager.getChannels()) {
            if (dc.connected) {
                if (!dc.bitFieldHasSN(SN)) {
                    if (isLive) {
                        dc.sendMsgHave(SN);
                        dc.bitFieldAddSN(SN);
                    } else {
                        dc.sendMsgHave(SN);
                    }
                }
            }
        }
    }

    /**
     * Adding an SN also drops its peer count, so checkPeers and loadSegment stop treating it as
     * fetchable from peers.
     */
    final void addCachedSN(long SN) {
        if (cachedSNs.contains(SN)) return;
        cachedSNs.add(SN);
        peerSNCounts.remove(SN);
    }

    private DataChannel getTargetPeerBySN(long SN) {
        // Returns the first channel in sorted order that has the SN, or null if none does.
        DataChannel targetDC = null;
        for (DataChannel dataChannel : peerManager.getSortedChannels()) {
            if (dataChannel.bitFieldHasSN(SN)) {
                targetDC = dataChannel;
                break;
            }
        }
        return targetDC;
    }

    private void onCacheHit(final Segment segment) {
        // Records hitSN, which gates checkPeers and the live staleness check, then copies the
        // buffer on a pool thread.
        Logger.i("hit cache " + segment.getSegId());
        hitSN = segment.getSN();
        FixedThreadPool.getInstance().execute(new SegmentBufferCopier(this, segment));
    }

    @Override
    public Piece loadPiece(Piece piece, Map<String, String> reqHeaders) {
        Logger.e("loadPiece not implemented");
        return null;
    }


}
