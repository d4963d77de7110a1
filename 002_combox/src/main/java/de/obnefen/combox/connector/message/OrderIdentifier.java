/*
 * Names one order by request header, dealer, brand and country, holding both an order id and a DMS
 * order id with its category.
 */
package de.obnefen.combox.connector.message;

import de.obnefen.combox.support.Brand;

public class OrderIdentifier
{
    public String requestId;
    public String appId;
    public String authToken;
    public String dealerId;
    public Brand  brand;
    public String countryISO2;
    public String countryISO3;
    public String orderId;

    public String dmsOrderId;
    public String dmsOrderCategory;
}
