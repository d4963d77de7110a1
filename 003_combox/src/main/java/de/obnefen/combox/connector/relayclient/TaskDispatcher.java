/*
 * Runs RelayTasks on a WorkerPool and controls that pool's lifecycle. start sets the running flag
 * and creates the pool. While running, ensureExecutor recreates the pool if it is missing or shut
 * down. submit hands a task to the pool; when the pool refuses it, rejectTask queues an ERROR
 * reply with the task's requestId so the relay still gets an answer. close stops the pool at once
 * and logs the messages of tasks still waiting, while setRunning(false) waits for running tasks to
 * finish.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.relayclient.message.ResponseAction;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDispatcher {

    static final Logger logger = LoggerFactory.getLogger(TaskDispatcher.class);

    private RelayClientContext context;

    private ExecutorService executor;

    /**
     * Gates ensureExecutor and shutdownGracefully, and close does nothing unless it is set.
     */
    private boolean running;

    public TaskDispatcher(final RelayClientContext clientContext) {
        RelayMessageUtils.requireNonNull(clientContext, "clientContext");
        this.context = clientContext;
    }

    public void start() {
        running = true;
        ensureExecutor();
    }

    public void ensureExecutor() {
        if (!running) {
            return;
        }

        if (executor == null || executor.isShutdown()) {
            logger.debug("Starting worker thread.");
            this.executor = new WorkerPool();
        }
    }

    public void close() {

        if (!running || this.executor == null) {
            return;
        }

        logger.trace("Close was called.");

        // shutdownNow interrupts running tasks and returns the queued ones. The WorkerPool queue
        // holds at most one task, so at most one message is logged. Setting executor to null makes
        // submit drop tasks until ensureExecutor runs again.
        final List<Runnable> awaitingTasks = this.executor.shutdownNow();
        this.executor = null;

        if (awaitingTasks.isEmpty()) {
            return;
        }

        final StringWriter stringWriter = new StringWriter();

        try {
            final Marshaller marshaller = RelayMessageUtils.createMarshaller(this.context.jaxbContext);
            final Iterator<Runnable> iterator = awaitingTasks.iterator();
            stringWriter.append(new StringBuilder("Not processed task :\n"));

            while (iterator.hasNext()) {
                final Runnable task = iterator.next();
                // Only RelayTask entries are marshalled; other Runnables are skipped.
                if (task instanceof RelayTask) {
                    final RelayTask relayTask = (RelayTask) task;
                    stringWriter.append(RelayMessageUtils.marshalMessageWith(relayTask.getMessage(), marshaller));
                }
            }

            logger.info(stringWriter.toString());
        }
        catch (final JAXBException e) {
            logger.error("Marshaller creation failed.", e);
        }
    }

    /**
     * activate false waits for running tasks through shutdownGracefully, and activate true stops
     * the pool at once through close. Either way running ends false afterwards, so ensureExecutor
     * does nothing until start is called again.
     */
    public void setRunning(final boolean activate) {
        if (executor != null) {
            if (!activate) {
                shutdownGracefully();
            }
            else {
                close();
            }
        }

        this.running = false;
    }

    public void submit(final RelayTask worker) {
        // A null worker or a missing executor drops the task with only a trace log, and no reply
        // is queued for it.
        if (worker != null && executor != null) {
            try {
                logger.debug("submitting task.");
                executor.execute(worker);
            }
            catch (RejectedExecutionException e) {
                // Rejection happens once all maxJobs threads are busy and the single queue slot is
                // taken.
                rejectTask(worker);
            }
        }
        else {
            logger.trace("Worker task is null: {}. Executor is null: {}", worker == null, executor == null);
        }
    }

    private void shutdownGracefully() {
        if (!running) {
            return;
        }

        if (executor != null) {
            executor.shutdown();
            this.executor = null;
        }
    }

    private void rejectTask(RelayTask task) {
        final String requestId = task.getMessage().requestId;
        final String errorMessage = "Max jobs count '" + RelayClientPlugin.maxJobs.intValue() + "' for concurrent processing exceeded.";
        logger.error(errorMessage + "\n" + RelayMessageUtils.marshalMessage(task.getMessage(), task.getContext().jaxbContext));

        final ResponseAction responseAction = new ResponseAction();
        responseAction.code = ResponseAction.ResponseCode.ERROR;
        responseAction.message = errorMessage + " RequestId: " + requestId + ".";

        try {
            this.context.messageQueue.put(RelayMessageUtils.createMessageWithId(requestId, responseAction));
        }
        catch (InterruptedException e) {
            logger.error("Put a response into outgoing queue was interrupted. RequestId: {}.", requestId);
            Thread.currentThread().interrupt();
        }
    }
}
