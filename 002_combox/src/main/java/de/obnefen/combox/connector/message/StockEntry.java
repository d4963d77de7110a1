package de.obnefen.combox.connector.message;

import java.util.Date;

public class StockEntry
{
    public String id;
    public StockSource location;
    /**
     * Quantity.
     */
    public Integer stock;
    public Boolean available;
    public String storage;
    public Date shippingOn;
    /**
     * True when shippingOn carries a time of day, false for a date alone.
     */
    public boolean shippingOnHasTime;
    public Date lastUpdated;

    /**
     * Primitive, unlike available, so it reads false when not set.
     */
    public boolean reserved;
}
