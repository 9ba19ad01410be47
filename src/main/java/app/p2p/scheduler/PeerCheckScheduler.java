package app.p2p.scheduler;

import com.galvilor.core.utils.FixedThreadPool;
import com.orhanobut.logger.Logger;

import app.http.HttpHelper;

class PeerCheckScheduler implements Runnable {
  final SnScheduler controller;

  PeerCheckScheduler(SnScheduler scheduler) { this.controller = scheduler; }

  /**
   * Reposts itself after each run, so checks repeat every getCheckDelay() ms.
   */
  @Override
  public void run() {
    long d = controller.getCheckDelay();
    Logger.i(HttpHelper.newStringBuilder("loaded peers ").append(controller.prefetchCount).append(" next checkDelay is ").append(d).toString());
    // The reset makes each log line count only the peers loaded since the previous check.
    controller.prefetchCount = 0;
    FixedThreadPool.getInstance().execute(new PeerRefreshTask(this));
    SnScheduler.a_4.postDelayed(this, d);
  }
}
