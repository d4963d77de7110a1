/*
 * One printout choice with a numeric value and a display label. SpecificPass22 offers four of
 * these, valued 1 to 4.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Printout {
    @JsonProperty("value")
    public int value;

    @JsonProperty("display")
    public String display;

    public Printout() {
    }

    public Printout(int value, String display) {
        this.value = value;
        this.display = display;
    }
}
