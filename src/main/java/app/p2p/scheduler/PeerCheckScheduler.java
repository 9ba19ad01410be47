/*
 * Repeating job on the scheduler's main handler: each run logs and resets the prefetch count,
 * hands a peer check to the thread pool, then reposts itself after the scheduler's current check
 * delay.
 */
package app.p2p.scheduler;

import com.galvilor.core.utils.FixedThreadPool;
import com.orhanobut.logger.Logger;

class PeerCheckScheduler implements Runnable {
  final SnScheduler controller;

  PeerCheckScheduler(SnScheduler scheduler) { this.controller = scheduler; }

  @Override
  public void run() {
    long delay = controller.getCheckDelay();
    Logger.i("loaded peers " + controller.prefetchCount + " next checkDelay is " + delay);
    controller.prefetchCount = 0;
    FixedThreadPool.getInstance().execute(new PeerRefreshTask(this));
    SnScheduler.mainHandler.postDelayed(this, delay);
  }
}
