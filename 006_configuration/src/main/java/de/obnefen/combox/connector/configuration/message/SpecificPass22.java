/*
 * PaSS 2.2 block of a Connector: the PaSS 2.0 fields plus a chosen printout and the list of
 * printout options offered to the client.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class SpecificPass22 {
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

    /**
     * An Integer, so an unset choice stays null. checkFieldsEmpty flags it only in that case.
     */
    @JsonProperty("printout")
    public Integer printout;

    @JsonProperty("onlinediscount")
    public Boolean onlineDiscount;

    @JsonProperty("printouts")
    public List<Printout> printouts = new ArrayList<>();

    /**
     * Each new instance starts with four printout options valued 1 to 4, in that order.
     */
    public SpecificPass22() {
        this.printouts.add(new Printout(1, "Delivery Sheet"));
        this.printouts.add(new Printout(2, "Invoice"));
        this.printouts.add(new Printout(3, "Cash Invoice"));
        this.printouts.add(new Printout(4, "No PrintOut"));

    }
}
