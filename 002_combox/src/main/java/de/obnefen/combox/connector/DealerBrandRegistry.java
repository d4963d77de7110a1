package de.obnefen.combox.connector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Brand registry of a dealer. Saves brand entries keyed by their user24 code.
 *
 */
public class DealerBrandRegistry {

    /** The entries. */
    private Map<String, BrandEntry> entries;

    /** The dealer. */
    final Dealer dealer;

    /**
     * Instantiates a new brand registry.
     *
     * @param dealer the dealer
     */
    public DealerBrandRegistry(Dealer dealer) {
        // The back-reference to the owning dealer is fixed for the registry's lifetime.
        this.dealer = dealer;

        // Individual calls lock the map. Iterating getKeys still needs a lock on the map, as
        // Collections.synchronizedMap requires.
        this.entries = Collections.synchronizedMap(new HashMap<String, BrandEntry>());
    }

    /**
     * Adds a brand entry.
     *
     * @param displayName the display name
     * @param dmsTypeObnefen the dms type obnefen
     * @param dmsTypeEtka the dms type etka
     * @param dmsTypeBb the dms type bb
     * @param brandUser24Code the brand user24 code
     */
    public void add(String displayName, String dmsTypeObnefen, String dmsTypeEtka, String dmsTypeBb, String brandUser24Code) {
        // Keyed by user24 code, so a second add with the same code replaces the earlier entry. A
        // null code is allowed by HashMap.
        this.entries.put(brandUser24Code, new BrandEntry(this, displayName, dmsTypeObnefen, dmsTypeEtka, dmsTypeBb, brandUser24Code));
    }

    /**
     * Gets the brand entry for a user24 code.
     *
     * @param brandUser24Code the brand user24 code
     * @return the brand entry
     */
    public BrandEntry get(String brandUser24Code) {
        // Returns null for an unknown code.
        return this.entries.get(brandUser24Code);
    }

    /**
     * Gets the keys.
     *
     * @return the keys
     */
    public Set<String> getKeys() {
        // A live view, not a copy. Later add and clear calls show up in it.
        return this.entries.keySet();
    }

    /**
     * Removes all entries.
     */
    public void clear() {
        // Removes every entry.
        this.entries.clear();
    }

    /**
     * Keys as string.
     *
     * @return the string
     */
    public String keysAsString() {
        // The synchronized view's toString holds the map lock while building the text.
        return this.getKeys().toString();
    }

}
