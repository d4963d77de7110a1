package de.obnefen.combox.connector;

/**
 * Facade for the dealer address.
 *
 */
public class Address {

    /** The title. */
    public String title;

    /** The first name. */
    public String firstName;

    /** The last name. */
    public String lastName;

    /** The Company name. */
    public String company;

    /** The street. */
    public String street;

    /** The postal code. */
    public String postalCode;

    /** The city. */
    public String city;

    /** The province. */
    public String province;

    /** The country. */
    public String country;

    /**
     * 2 character code for the country.
     */
    public String countryCode2;

    /**
     * 3 character code for the country.
     */
    public String countryCode3;

    /** The dealer. */
    final Dealer dealer;

    /**
     * Instantiates a new address.
     *
     * @param dealer the dealer
     */
    public Address(Dealer dealer) {
        // The back-reference is final. All address fields are public, mutable and null until
        // assigned.
        this.dealer = dealer;
    }
}
