/*
 * Pool task that runs the scheduler's peer check off the main handler thread.
 */
package app.p2p.scheduler;

class PeerRefreshTask implements Runnable {
  final PeerCheckScheduler owner;

  PeerRefreshTask(PeerCheckScheduler scheduler) { this.owner = scheduler; }

  @Override
  public void run() {
    owner.controller.checkPeers();
  }
}
