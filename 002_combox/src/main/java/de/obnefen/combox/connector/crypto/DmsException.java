/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package de.obnefen.combox.connector.crypto;

@SuppressWarnings("serial")
public class DmsException extends Exception {

    public DmsException(String s) {
        super(s);
    }

    public DmsException(String s, Throwable anyErr) {
        super(s, anyErr);
    }
}
