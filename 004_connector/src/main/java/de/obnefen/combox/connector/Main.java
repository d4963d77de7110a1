/*
 * Runs the plugin container in one of two ways: from main, where any input on standard input ends
 * it, or under a daemon wrapper through startDaemon and stopDaemon. runContainer builds and starts
 * a Container, polls its shutdown and restart flags, and then shuts it down. It repeats this with
 * a fresh instance while a restart was requested. Other threads only request shutdown through the
 * shared static container field, and the polling thread performs it.
 */
package de.obnefen.combox.connector;

import de.obnefen.combox.connector.config.ComponentJarLocator;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.exception.ContainerException;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger log = LoggerFactory.getLogger(Main.class);
    /**
     * Replaced by a new instance on each restart and null until the first one is built; it is
     * package-visible so the stdin listener can reach it.
     */
    static volatile Container container;
    private static volatile boolean starting;
    /**
     * Set to true after the first successful start and never reset, so the wait in stopDaemon only
     * covers the very first startup.
     */
    private static volatile boolean initialized;

    public static void startDaemon(String[] args) {
        log.debug("Main: startDaemon() ...");
        runContainer();
        log.debug("Main: startDaemon() finished");
    }

    public static void stopDaemon(String[] args) {
        log.debug("Main: stopDaemon() ...");
        // The wait lasts at most 120000 ms in 5000 ms steps, which allows up to 24 checks, logged
        // as 5, 10, ... 120 s.
        int sleepFor = 120000;
        int sleptSoFar = 0;
        int sleepStep = 5000;
        log.debug("isStarting: " + starting + ", isInitialized: " + initialized);
        // Give a container that is still starting up time to finish before shutting it down
        if (starting && !initialized) {
            try {
                while(sleptSoFar < sleepFor) {
                    sleptSoFar += sleepStep;
                    Thread.sleep(sleepStep);
                    log.debug("Time waited for initialization: " + sleptSoFar / 1000 + " s");
                    if (initialized) {
                        log.debug("isInitialized: " + initialized + " -> running stopDaemon()");
                        break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Null if runContainer has not built a container yet, and then nothing is signalled;
        // otherwise the polling loop in runContainer sees the flag.
        if (container != null) {
            log.debug("Main: container.triggerShutdown() ...");
            container.triggerShutdown(false);
            log.debug("Main: container.triggerShutdown() finished");
        }

        log.debug("Main: stopDaemon() finished");
    }

    public static void main(String[] args) {
        StdinShutdownListener stdinShutdownListener = new StdinShutdownListener();
        stdinShutdownListener.start();
        runContainer();
    }

    private static void runContainer() {
        starting = true;

        // Runs the container again as long as a restart was requested
        do {
            try {
                log.debug("Container wird gestartet");
                container = new Container();
                File progDataFolder = ComponentJarLocator.isRadEnvironment() ? null : new File(ConnectorPaths.PROGRAM_DATA_FOLDER);
                container.start(null, progDataFolder, true);
                initialized = true;
            } catch (ContainerException e) {
                log.error("Error initializing Container, stopping", e);
                return;
            }

            // Polls about every 100 microseconds; an interrupt restores the thread's flag, so this
            // condition then ends the loop.
            while(!container.isShutdownRequired() && !container.isRestartRequired() && !Thread.currentThread().isInterrupted()) {
                try {
                    TimeUnit.MICROSECONDS.sleep(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            log.debug("Container wird heruntergefahren");
            // Called with false even on restart; the do-while condition then reads this same
            // instance's restart flag.
            container.shutdown(false);
        } while(container.isRestartRequired());

        log.debug("Main: runContainer() finished");
    }
}
