/*
 * Handles the outcome of loading one segment over HTTP. A response judged to be video is stored on
 * the segment, mapped by SN and cached; threads waiting on the segment are woken; and an SN not
 * yet cached is recorded, announced to peers and counted as downloaded bytes. On failure the
 * segment is marked completed and waiters are woken.
 */
package app.p2p.scheduler;

import com.galvilor.core.segment.Segment;
import com.galvilor.core.segment.SegmentLoaderCallback;
import com.galvilor.core.utils.UtilFunc;
import com.orhanobut.logger.Logger;

class HttpSegmentCallback implements SegmentLoaderCallback {
  final SnScheduler controller;
  final Segment segment;
  final String segId;

  HttpSegmentCallback(SnScheduler scheduler, Segment segment, String segId) {
    this.controller = scheduler;
    this.segment = segment;
    this.segId = segId;
  }

  @Override
  public void onResponse(byte[] arrayOfByte, String contentType) {
    Logger.d("receive ts from http size %d SN %d segId %s", arrayOfByte.length, segment.getSN(), segment.getSegId());
    this.segment.setContentType(contentType);
    boolean isVideo = UtilFunc.isVideoContentType(contentType, arrayOfByte.length);

    if (isVideo) {
      this.segment.setBuffer(arrayOfByte);
      controller.segIdBySN.put(this.segment.getSN(), segId);
      // segmentManager can be set to null by PendingCacheReleaser, so it is checked again under
      // the scheduler lock before caching.
      if (controller.segmentManager != null && !controller.segmentManager.contains(segment.getSegId())) {
        synchronized (controller.lock) {
          if (controller.segmentManager != null)
            controller.segmentManager.cache(segId, this.segment);
        }
      }
    }

    // Waiters block on the segment's monitor, so notifyAll must be called while holding it.
    if (!segment.isCompleted()) {
      synchronized (this.segment) {
        this.segment.notifyAll();
      }
    }

    if (!isVideo) {
      Logger.w("loaded segment contentType is " + contentType);
    } else {
      // An SN already cached is not announced or counted again, so a repeat load adds no bytes.
      if (controller.cachedSNs.contains(segment.getSN())) {
        return;
      }
      controller.hitSN = this.segment.getSN();
      controller.addCachedSN(this.segment.getSN());
      controller.notifyAllPeers(this.segment.getSN());
      controller.addDownloadedBytes(arrayOfByte.length);
    }
  }

  @Override
  public void onFailure(String segId, boolean isFresh) {
    Logger.e("failed to request ts from %s", this.segment.getSegId());
    // Completed is set before notifying so a woken waiter can tell the load ended without a
    // buffer.
    this.segment.setCompleted(true);
    synchronized (this.segment) {
      this.segment.notifyAll();
    }
  }
}
