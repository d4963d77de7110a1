package de.obnefen.combox.connector.configuration.handler;

/**
 * Thins out the log lines of requests the admin page repeats on a timer: the first requests after
 * a reset are logged, later only every INTERVAL-th one.
 */
class LoggingReducer {

    private static final int LOGGED_AFTER_RESET = 5;
    private static final int INTERVAL = 60;

    private int count;

    /**
     * Whether the next request of the path should be logged.
     */
    synchronized boolean isLoggingDue(String path) {
        return count < LOGGED_AFTER_RESET || count % INTERVAL == 0;
    }

    synchronized void countRequest() {
        count++;
    }

    /**
     * Logs the next requests again, after a change that may alter their outcome.
     */
    synchronized void reset() {
        count = 0;
    }
}
