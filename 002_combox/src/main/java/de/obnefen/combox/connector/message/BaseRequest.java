/*
 * Public fields naming a request, its caller and token, dealer, brand and country.
 */
package de.obnefen.combox.connector.message;

import de.obnefen.combox.support.Brand;

public class BaseRequest
{
    public String requestId;
    public String appId;
    public String authToken;
    public String dealerId;
    public Brand brand;
    public String countryISO3;
}
