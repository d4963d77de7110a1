package de.obnefen.combox.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extra diagnostic output (for example whole DMS configurations in the log): on while the
 * logger of this class is at trace level.
 */
public abstract class Diagnostics {

    private static final Logger LOG = LoggerFactory.getLogger(Diagnostics.class);

    public static boolean isEnabled() {
        return LOG.isTraceEnabled();
    }
}
