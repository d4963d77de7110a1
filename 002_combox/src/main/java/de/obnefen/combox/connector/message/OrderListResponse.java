package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.List;
import de.obnefen.combox.connector.crypto.types.Severity;

public class OrderListResponse
{
    public String dealerId;
    public String country;
    public String message;
    public Severity result;

    /**
     * Primitive flags default to false, so a response built without setting them reports complete
     * results.
     */
    public boolean hasMore;
    public boolean partial;
    public boolean successful;
    /** Set when the DMS has already filtered the list by the request's criteria. */
    public boolean filtered;

    public List<OrderSummary> orders = new ArrayList<OrderSummary>();
}
