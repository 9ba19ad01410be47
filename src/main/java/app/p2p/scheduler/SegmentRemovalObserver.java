/*
 * Keeps the scheduler's per-SN bookkeeping in step with evictions from the segment manager. When
 * not live, a disk removal of a cached SN drops its entries and tells every connected peer it is
 * lost; when live, a memory removal drops the entries without messaging peers.
 */
package app.p2p.scheduler;

import com.galvilor.core.p2p.DataChannel;
import com.galvilor.core.segment.SegmentManager;

class SegmentRemovalObserver implements SegmentManager.Observer {
  final SnScheduler controller;

  SegmentRemovalObserver(SnScheduler scheduler) { this.controller = scheduler; }

  @Override
  public void onDiskSegmentRemoved(long sn) {
    // lastCheckSN is updated on every disk removal, live or not, before the mode check.
    controller.lastCheckSN = sn;
    if (!controller.isLive && controller.cachedSNs.contains(sn)) {
      controller.cachedSNs.remove(sn);
      controller.peerSNCounts.remove(sn);
      controller.segIdBySN.remove(sn);
      for (DataChannel channel : controller.peerManager.getChannels()) {
        if (channel.connected) {
          channel.sendMsgLost(sn);
        }
      }
    }
  }

  @Override
  public void onMemorySegmentRemoved(long sn) {
    if (controller.isLive) {
      controller.cachedSNs.remove(sn);
      controller.peerSNCounts.remove(sn);
      controller.segIdBySN.remove(sn);
    }
  }
}
