/*
 * One JSON result row bound by Jackson: position, part number, availability, units, currency,
 * price and an immediately field, all held as strings.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StockQueryResult{
    @JsonProperty("position")
    public String position;
    @JsonProperty("partnumber")
    public String partnumber;
    @JsonProperty("available")
    public String available;
    @JsonProperty("units")
    public String units;

    @JsonProperty("currency")
    public String currency;
    @JsonProperty("price")
    public String price;

    @JsonProperty("immediately")
    public String immediately;
}
