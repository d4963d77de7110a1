/*
 * Pairs a brand code with a state string. The empty constructor lets Jackson create instances when
 * reading JSON.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BrandState {
    @JsonProperty("brand")
    public String brand;

    @JsonProperty("state")
    public String state;

    public BrandState(String brand, String state) {
        this.brand = brand;
        this.state = state;
    }

    public BrandState() {
    }
}
