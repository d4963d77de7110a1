/*
 * One selectable DMS type for the client: its ConnectorType value, a display label, and a
 * primaryOnly flag. BrandConfig builds the four defaults.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obnefen.combox.support.ConnectorType;

public class Dms {
    @JsonProperty("value")
    public ConnectorType value;

    @JsonProperty("display")
    public String display;

    @JsonProperty("primaryOnly")
    public boolean primaryOnly;

    public Dms() {
    }

    public Dms(ConnectorType value, String display, boolean primaryOnly) {
        this.value = value;
        this.display = display;
        this.primaryOnly = primaryOnly;
    }

}
