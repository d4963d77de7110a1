/*
 * Asks for stock of several articles for a dealer, customer and brand. stockItems starts empty,
 * while extensions stays null until assigned.
 */
package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.List;
import de.obnefen.combox.support.Brand;

public class StockRequest
{
    public String requestId;
    public String appId;
    public String authToken;
    public String dealerId;
    public String countryISO2;
    public String countryISO3;
    public String customerNumber;

    public String orderType;
    public String customerContract;

    public Brand brand;

    public List<Extension> extensions;

    /**
     * Boxed, so null means this option was not supplied.
     */
    public Boolean showDmsHousePrice;

    public List<StockItem> stockItems = new ArrayList<StockItem>();
}
