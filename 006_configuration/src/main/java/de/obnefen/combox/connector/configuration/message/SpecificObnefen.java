/*
 * ObneFen block of a Connector: url and dealer are required, user and password must be set
 * together, and up to five header strings are checked against HEADER_PATTERN by
 * Connector.checkFieldsValid.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SpecificObnefen {
    @JsonProperty("url")
    public String url;

    @JsonProperty("user")
    public String user;

    @JsonProperty("password")
    public String password;

    @JsonProperty("dealer")
    public String dealer;

    /**
     * Defaults to the six numbers 0 through 5, while the header fields run from header1 to
     * header5.
     */
    @JsonProperty("headerNumbers")
    public int[] headerNumbers = {0, 1, 2, 3, 4, 5};

    @JsonProperty("headerQty")
    public int headerQty;

    @JsonProperty("header1")
    public String header1;

    @JsonProperty("header2")
    public String header2;

    @JsonProperty("header3")
    public String header3;

    @JsonProperty("header4")
    public String header4;

    @JsonProperty("header5")
    public String header5;
}
