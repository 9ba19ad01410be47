/*
 * Finishes a segment whose leading bytes were supplied at construction: the HTTP response is
 * appended to that prefix, and the merged data is checked, stored, cached and announced much like
 * a plain HTTP load. Failure marks the segment completed and wakes its waiters.
 */
package app.p2p.scheduler;

import com.galvilor.core.segment.Segment;
import com.galvilor.core.segment.SegmentLoaderCallback;
import com.galvilor.core.utils.UtilFunc;
import com.orhanobut.logger.Logger;

class MergedHttpSegmentCallback implements SegmentLoaderCallback {
  final SnScheduler controller;
  final Segment segment;
  final byte[] prefix;

  MergedHttpSegmentCallback(SnScheduler scheduler, Segment segment, byte[] prefix) {
    this.controller = scheduler;
    this.segment = segment;
    this.prefix = prefix;
  }

  @Override
  public void onResponse(byte[] tsData, String contentType) {
    Logger.d("receive ts from http size %d segId %s", tsData.length, this.segment.getSegId());
    this.segment.setContentType(contentType);
    // The prefix goes first: a 40-byte prefix and a 60-byte response give a 100-byte buffer, and
    // the video check uses that merged length.
    byte[] mergedBuf = UtilFunc.mergeBytes(this.prefix, tsData);

    boolean isVideo = UtilFunc.isVideoContentType(contentType, mergedBuf.length);

    if (isVideo) {
      this.segment.setBuffer(mergedBuf);
      controller.segIdBySN.put(this.segment.getSN(), this.segment.getSegId());
      if (controller.segmentManager != null && !controller.segmentManager.contains(this.segment.getSegId())) {
        synchronized (controller.lock) {
          if (controller.segmentManager != null)
            controller.segmentManager.cache(this.segment.getSegId(), this.segment);
        }
      }
    }
    if (!this.segment.isCompleted()) {
      synchronized (this.segment) {
        this.segment.notifyAll();
      }
    }

    // Here the cached-SN test runs before the content-type branch, so a non-video response for an
    // SN already cached returns without the warning.
    if (controller.cachedSNs.contains(this.segment.getSN())) {
      return;
    }
    if (!isVideo) {
      Logger.w("loaded segment contentType is " + contentType);
    } else {
      controller.hitSN = this.segment.getSN();
      controller.addCachedSN(this.segment.getSN());
      controller.notifyAllPeers(this.segment.getSN());
      // Only the bytes fetched by this response count; in the 40 plus 60 example, 60 is added.
      controller.addDownloadedBytes(tsData.length);
    }
  }

  @Override
  public void onFailure(String segId, boolean isFresh) {
    Logger.e("failed to request ts from %s", this.segment.getSegId());
    this.segment.setCompleted(true);
    synchronized (this.segment) {
      this.segment.notifyAll();
    }
  }
}
