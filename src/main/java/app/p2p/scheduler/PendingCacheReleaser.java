/*
 * Releases the scheduler's segment manager, if present, and clears the field so callbacks that
 * null-check it stop caching.
 */
package app.p2p.scheduler;

class PendingCacheReleaser implements Runnable {
  final SnScheduler controller;

  PendingCacheReleaser(SnScheduler scheduler) { this.controller = scheduler; }

  @Override
  public void run() {
    if (controller.segmentManager != null) {
      controller.segmentManager.release();
      controller.segmentManager = null;
    }
  }
}
