/*
 * Shared pool of four daemon threads named p2p-pool; execute queues work on it, and being daemons,
 * its threads never keep the process alive.
 */
package com.galvilor.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FixedThreadPool {

    private static final FixedThreadPool instance = new FixedThreadPool();
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "p2p-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static FixedThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
