package de.obnefen.combox.connector;

import java.util.regex.Pattern;

/**
 * Patterns for values the connector sends as HTTP header fields.
 */
public final class HeaderPatterns {

    /**
     * A custom header value sent to the DMS: visible ASCII characters and spaces only, as an HTTP
     * header field value allows.
     */
    public static final Pattern HEADER_PATTERN = Pattern.compile("[\\x20-\\x7E]*");

    private HeaderPatterns() {
    }
}
