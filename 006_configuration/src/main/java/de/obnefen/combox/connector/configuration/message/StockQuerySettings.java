/*
 * Jackson-mapped message of three boolean switches; as primitives, each is false when its key is
 * absent.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StockQuerySettings extends BasicMessage {
    @JsonProperty("fake")
    public boolean fake;
    @JsonProperty("stock")
    public boolean stock;
    @JsonProperty("price")
    public boolean price;
}
