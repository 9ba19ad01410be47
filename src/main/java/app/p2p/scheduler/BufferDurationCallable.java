/*
 * Callable that asks the scheduler's configured player interactor for its buffered duration and
 * returns that value.
 */
package app.p2p.scheduler;

import java.util.concurrent.Callable;

class BufferDurationCallable implements Callable {
  final SnScheduler controller;

  BufferDurationCallable(SnScheduler scheduler) { this.controller = scheduler; }

  @Override
  public Object call() {
    return controller.config.getPlayerInteractor().onBufferedDuration();
  }
}
