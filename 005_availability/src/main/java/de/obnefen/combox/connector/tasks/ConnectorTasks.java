package de.obnefen.combox.connector.tasks;

import de.obnefen.combox.connector.ConnectorContext;

/**
 * Background tasks of the business logic. LOCK orders start, reload and shutdown of the
 * business logic's threads; start and restart run the background processor.
 */
public abstract class ConnectorTasks {

    /** Held while the business logic reloads its configuration or stops its threads. */
    public static final Object LOCK = new Object();

    public static void start(ConnectorContext context) {
        BackgroundProcessor.start();
    }

    public static void restart(ConnectorContext context) {
        BackgroundProcessor.stop();
        BackgroundProcessor.start();
    }
}
