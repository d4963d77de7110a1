/*
 * Short order outcome; the primitive acceptance flag defaults to false.
 */
package de.obnefen.combox.connector.message;

import de.obnefen.combox.connector.crypto.types.Severity;

public class OrderResult
{
    public boolean orderAccepted;
    public String orderId;
    public String message;
    public Severity result;
}
