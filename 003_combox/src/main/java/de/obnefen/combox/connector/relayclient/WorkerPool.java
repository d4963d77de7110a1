/*
 * Fixed-size thread pool whose shutdown blocks until each thread that has run a task has ended.
 * Core and maximum sizes both equal RelayClientPlugin.maxJobs, the queue holds one task, and
 * AbortPolicy makes execute throw RejectedExecutionException beyond that. Example: with maxJobs 4,
 * four tasks run, a fifth waits and a sixth is rejected.
 */
package de.obnefen.combox.connector.relayclient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class WorkerPool extends ThreadPoolExecutor {

    /**
     * Filled from pool threads as they start tasks, so the set must be synchronized.
     */
    private Set<Thread> activeThreads = Collections.synchronizedSet(new HashSet<Thread>());

    WorkerPool() {
        super(RelayClientPlugin.maxJobs.intValue(), RelayClientPlugin.maxJobs.intValue(),
                0L, TimeUnit.NANOSECONDS,
                new LinkedBlockingQueue<Runnable>(1),
                new AbortPolicy());
    }

    @Override
    protected void beforeExecute(final Thread t, final Runnable r) {
        activeThreads.add(t);
        TaskDispatcher.logger.trace("Active thread count: " + activeThreads.size());
    }

    @Override
    public void shutdown() {
        TaskDispatcher.logger.trace("Shutdown was called. Active thread count: {}.", this.getActiveCount());
        super.shutdown();
        // The threads are joined only after super.shutdown, so idle threads can exit. Once an
        // interrupt is caught and the flag restored, each later join throws at once, so waiting
        // stops early.
        for (final Thread activeThread : activeThreads.toArray(new Thread[0])) {
            try {
                activeThread.join();
            }
            catch (InterruptedException e) {
                TaskDispatcher.logger.info("Waiting on thread pool handler interrupted. Active thread count: {}.", this.getActiveCount());
                Thread.currentThread().interrupt();
            }
        }
    }
}
