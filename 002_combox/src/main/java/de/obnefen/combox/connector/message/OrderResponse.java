/*
 * Reports whether an order was accepted, with its id, category, customer reference, message and
 * severity, plus per-item results in a list that starts empty.
 */
package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.List;
import de.obnefen.combox.connector.crypto.types.Severity;

public class OrderResponse
{
    public String dealerId;
    public String country;
    public Boolean orderAccepted;
    public String orderId;
    public String dmsOrderCategory;
    public String customerReference;
    public String message;
    public Severity result;
    public List<ItemResult> items = new ArrayList<ItemResult>();
}
