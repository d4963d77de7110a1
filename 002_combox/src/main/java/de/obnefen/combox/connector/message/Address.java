package de.obnefen.combox.connector.message;

/**
 * Structured address. Order details and summaries carry it next to line-list addresses.
 */
public class Address
{
    /**
     * 1st address line.
     */
    public String address1;
    /**
     * 2nd address line.
     */
    public String address2;
    public String postalCode;
    public String city;
    /**
     * A territorial region within a particular country.
     */
    public String province;
    public String country;
}
