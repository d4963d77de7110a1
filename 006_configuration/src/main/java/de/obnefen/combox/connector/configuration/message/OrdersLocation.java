/*
 * Message carrying one location string plus inherited message lists.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OrdersLocation
    extends BasicMessage {
    @JsonProperty("location")
    public String location;
}
