package de.obnefen.combox.connector;

/**
 * Facade for a dealer. Holds the dealer's brand registry and address.
 *
 */
public class Dealer {

    /** Marker value for no available brands. */
    public static final String noBrandsAvailable = "NoBrandsAvailable";

    /** The brand registry. */
    private DealerBrandRegistry brandRegistry = new DealerBrandRegistry(this);

    /** The dealer address. */
    private Address address = new Address(this);

    /**
     * Gets the brand registry.
     *
     * @return the brand registry
     */
    public DealerBrandRegistry getBrandRegistry() {
        // Registry and address are created once per Dealer during field initialisation, each
        // holding a reference back to this dealer.
        return this.brandRegistry;
    }

    /**
     * Gets the address.
     *
     * @return the address
     */
    public Address getAddress() {
        return this.address;
    }

}
