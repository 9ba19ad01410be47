/*
 * Copies the buffer and content type of the cached segment with the same id, when one with data
 * exists, onto the given segment, then wakes threads waiting on it.
 */
package app.p2p.scheduler;

import com.galvilor.core.segment.Segment;

class SegmentBufferCopier implements Runnable {
  final SnScheduler controller;
  final Segment segment;

  SegmentBufferCopier(SnScheduler scheduler, Segment segment) {
    this.controller = scheduler;
    this.segment = segment;
  }

  @Override
  public void run() {
    if (controller.segmentManager != null) {
      Segment existing = controller.segmentManager.get(segment.getSegId());
      if (existing != null && existing.getBuffer() != null) {
        segment.setBuffer(existing.getBuffer());
        segment.setContentType(existing.getContentType());
      }
    }
    // Waiters are notified even when nothing was copied, so they are not left blocked.
    synchronized (segment) {
      segment.notifyAll();
    }
  }
}
