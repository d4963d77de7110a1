/*
 * Reports an order update's outcome: acceptance, order id, customer reference, message and
 * severity, plus per-item results in an initially empty list.
 */
package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.List;
import de.obnefen.combox.connector.crypto.types.Severity;

public class OrderUpdateResponse
{
    public String dealerId;
    public String country;

    public Boolean orderAccepted;
    public String orderId;
    public String customerReference;

    public String message;
    public Severity result;

    public List<ItemResult> items = new ArrayList<ItemResult>();
}
