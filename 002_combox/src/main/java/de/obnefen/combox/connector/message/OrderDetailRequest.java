/*
 * Asks for one order's details by DMS order id and category, with request header, dealer, country
 * and brand.
 */
package de.obnefen.combox.connector.message;

import de.obnefen.combox.support.Brand;

public class OrderDetailRequest
{
    public String requestId;
    public String appId;
    public String authToken;
    public String dealerId;
    public String countryISO3;
    public String dmsOrderId;
    public String dmsOrderCategory;
    public Brand brand;
}
