package de.obnefen.combox.connector;

import java.io.IOException;

/**
 * Triggers a container shutdown as soon as something is read from standard input.
 */
final class StdinShutdownListener extends Thread {
    StdinShutdownListener() {
    }

    @Override
    public void run() {
        try {
            // Any input byte, end of stream or read error triggers shutdown, because the finally
            // block runs in every case.
            System.in.read();
        } catch (IOException e) {
        } finally {
            if (Main.container != null) {
                Main.container.triggerShutdown(false);
            }

        }

    }
}
