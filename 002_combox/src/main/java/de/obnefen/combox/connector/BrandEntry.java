package de.obnefen.combox.connector;

/**
 * A BrandEntry stores dealer-specific dms parameters for one specific brand.
 *
 */
public class BrandEntry {

    /** The display name. */
    public String displayName;

    /**
     * The technical name for the obnefen dms.
     */
    public String dmsObnefen;

    /**
     * The technical name for etka.
     */
    public String etka;

    /**
     * The technical name for the bb dms.
     */
    public String dmsbb;

    /**
     * The brand user24 code.
     */
    public String user24Name;

    /** The registry. */
    final DealerBrandRegistry registry;

    /**
     * Instantiates a new brand entry.
     *
     * @param registry the registry
     * @param displayName the display name
     * @param dmsTypeObnefen the dms type obnefen
     * @param dmsTypeEtka the dms type etka
     * @param dmsTypeBb the dms type bb
     * @param brandUser24Code the brand user24 code
     */
    public BrandEntry(DealerBrandRegistry registry, String displayName, String dmsTypeObnefen, String dmsTypeEtka, String dmsTypeBb,
            String brandUser24Code) {
        // The registry reference is final; the other fields are public and can be changed later.
        this.registry = registry;
        this.displayName = displayName;
        this.dmsObnefen = dmsTypeObnefen;
        this.etka = dmsTypeEtka;
        this.dmsbb = dmsTypeBb;
        this.user24Name = brandUser24Code;
    }

    @Override
    public String toString() {
        // Only displayName is shown, so this returns null when no display name was given.
        return this.displayName;
    }
}
