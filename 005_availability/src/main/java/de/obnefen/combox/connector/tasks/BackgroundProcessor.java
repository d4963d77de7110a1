package de.obnefen.combox.connector.tasks;

/**
 * Marks whether the business logic's background work may run. The files name no task that it
 * runs, so it only keeps the running state between start and stop.
 */
public abstract class BackgroundProcessor {

    private static volatile boolean running;

    static void start() {
        running = true;
    }

    public static void stop() {
        running = false;
    }
}
