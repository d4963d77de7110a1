/*
 * PaSS 2.0 block of a Connector. checkFieldsEmpty requires dealer, market, userId, language and
 * url, but not onlineDiscount, whose JSON name is all lower case.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SpecificPass20 {
    @JsonProperty("dealer")
    public String dealer;

    @JsonProperty("market")
    public String market;

    @JsonProperty("userId")
    public String userId;

    @JsonProperty("language")
    public String language;

    @JsonProperty("url")
    public String url;

    @JsonProperty("onlinediscount")
    public Boolean onlineDiscount;
}
