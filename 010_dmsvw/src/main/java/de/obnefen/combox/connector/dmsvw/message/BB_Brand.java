/*
 * Maps one-letter brand codes to the shared Brand values, and Jackson serializes each constant as
 * its code through the JsonValue toString. The static block fills a lookup map from all constants
 * in declaration order, and getByDmsBB reads from that map.
 */
package de.obnefen.combox.connector.dmsvw.message;

import com.fasterxml.jackson.annotation.JsonValue;

import de.obnefen.combox.support.Brand;

import java.util.HashMap;
import java.util.Map;

public enum BB_Brand {
    AUDI("A", Brand.AUDI),
    BENTLEY("E", Brand.BENTLEY),
    BUGATTI("B", Brand.BUGATTI),
    FAW_VOLKSWAGEN("V", Brand.VOLKSWAGEN),
    PORSCHE("P", Brand.PORSCHE),
    /**
     * Shares code "P" with PORSCHE but comes later, so its put overwrites that entry and
     * getByDmsBB("P") yields Brand.PORSCHE_CLASSIC.
     */
    PORSCHE_CLASSIC("P", Brand.PORSCHE_CLASSIC),
    SAIC_VW("V", Brand.VOLKSWAGEN),
    SAIC_SKODA("C", Brand.SKODA),
    SEAT("S", Brand.SEAT),
    SKODA("C", Brand.SKODA),
    VW("V", Brand.VOLKSWAGEN),
    VW_BUSANDTRUCKS("V", Brand.VOLKSWAGEN),
    VW_NUTZFAHRZEUGE("V", Brand.VOLKSWAGEN);

    private static final Map<String, Brand> DMS_BB_TO_BRAND = new HashMap<>();

    static {
        for (final BB_Brand bbBrand : BB_Brand.values()) {
            DMS_BB_TO_BRAND.put(bbBrand.dmsBBCode, bbBrand.brand);
        }
    }

    private String dmsBBCode;
    private Brand brand;

    BB_Brand(String dmsBBCode, Brand brand) {
        this.dmsBBCode = dmsBBCode;
        this.brand = brand;
    }

    public String dmsBBCode() {
        return dmsBBCode;
    }

    /**
     * Returns null for any code that no constant declares, including null.
     */
    public static Brand getByDmsBB(String dmsBB) {
        return DMS_BB_TO_BRAND.get(dmsBB);
    }

    /** {@inheritDoc} */
    @Override
    @JsonValue
    public String toString() {
        return dmsBBCode;
    }
}
