/*
 * Outcome for one order item: its id, acceptance flag, message and severity.
 */
package de.obnefen.combox.connector.message;

import de.obnefen.combox.connector.crypto.types.Severity;

public class ItemResult
{
    public String itemId;
    public Boolean itemAccepted;
    public String message;
    public Severity result;

}
