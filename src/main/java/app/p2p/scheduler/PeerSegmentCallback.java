/*
 * Handles a segment request sent to one peer channel. Success puts the buffer and content type on
 * the segment and wakes its waiters; failure either reloads the whole segment over HTTP or resumes
 * from the bytes already received from the peer.
 */
package app.p2p.scheduler;

import com.galvilor.core.p2p.DataChannel;
import com.galvilor.core.segment.Segment;
import com.galvilor.core.segment.SegmentLoaderCallback;
import com.galvilor.core.tracking.TrackerClient;
import com.galvilor.core.utils.UtilFunc;
import com.orhanobut.logger.Logger;

import java.util.Map;

class PeerSegmentCallback implements SegmentLoaderCallback {
  final SnScheduler controller;
  final DataChannel channel;
  final long bufferSn;
  final Segment segment;
  final Map headers;

  PeerSegmentCallback(SnScheduler scheduler, DataChannel channel, long bufferSn, Segment segment, Map headers) {
    this.controller = scheduler;
    this.channel = channel;
    this.bufferSn = bufferSn;
    this.segment = segment;
    this.headers = headers;
  }

  @Override
  public void onResponse(byte[] buffer, String contentType) {
    controller.hitSN = this.segment.getSN();
    // Buffer and content type are set under the segment's monitor, so a woken waiter sees both.
    synchronized (this.segment) {
      this.segment.setBuffer(buffer);
      this.segment.setContentType(contentType);
      this.segment.notifyAll();
    }
  }

  @Override
  public void onFailure(String segId, boolean isFresh) {
    // Starts empty, so if reading the partial buffer throws, the length check below fails and the
    // HTTP fallback is taken.
    byte[] loadedBuffer = new byte[0];
    try {
      loadedBuffer = channel.getLoadedBuffer();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Resuming needs range support, the channel still on the same buffer SN, a fresh failure and a
    // partial buffer passing the video check; any one missing sends the whole segment to HTTP.
    if (!TrackerClient.isHttpRangeSupported()
      || channel.getCurrentBufSN() != bufferSn ||
      !isFresh || !UtilFunc.isVideoContentType(loadedBuffer.length)) {
      Logger.w("load Segment " + segId + " FromPeerById failed, turn to http");
      controller.loadFromHttp(segment, headers);
      channel.checkIfNeedChoke();
    } else { // 继续下载后半个ts
      controller.continueDownload(loadedBuffer, segment, headers);
      // With a maximum of 30 connections, choking is checked only when at least 10 peers are
      // connected; a maximum below 3 divides to 0, so it always checks.
      if (controller.peerManager.peerCount() >= controller.config.getMaxPeerConns() / 3)
        channel.checkIfNeedChoke();
    }
  }
}
