/*
 * DMS-BB block of a Connector. checkFieldsEmpty requires url, dealer, region and connectCheckItem,
 * but not the visibility flag or orderCategory.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SpecificDmsBB {
    @JsonProperty("url")
    public String url;

    @JsonProperty("dealer")
    public String dealer;

    @JsonProperty("region")
    public String region;

    @JsonProperty("connectCheckItem")
    public String connectCheckItem;

    @JsonProperty("connectCheckItemVisible")
    public Boolean connectCheckItemVisible;

    @JsonProperty("orderCategory")
    public String orderCategory;
}
