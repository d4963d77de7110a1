/*
 * Translates between Brand values and the one-letter brand codes exchanged with the VW dms, using
 * two static maps filled once in the static initializer. Several brands share one code, so the
 * forward map is many-to-one while the reverse map keeps one brand per code. Both lookups return
 * null for a null argument or an unmapped key.
 */
package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.support.Brand;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps between the brands as reported back from the VW dms and the WebEPC brands.
 */
public abstract class BrandCodes {

    private static Map<Brand, String> brandToCode = new HashMap<Brand, String>();
    private static Map<String, Brand> codeToBrand = new HashMap<String, Brand>();

    static {
        // AUDI
        brandToCode.put(Brand.AUDI, "A");

        // BENTLEY
        brandToCode.put(Brand.BENTLEY, "E");

        // PORSCHE
        brandToCode.put(Brand.PORSCHE, "P");
        // PORSCHE_CLASSIC
        brandToCode.put(Brand.PORSCHE_CLASSIC, "P");

        // SEAT
        brandToCode.put(Brand.SEAT, "S");

        // SKODA
        brandToCode.put(Brand.SKODA, "C");

        // VOLKSWAGEN
        brandToCode.put(Brand.VOLKSWAGEN, "V");
        // FAW_VOLKSWAGEN
        brandToCode.put(Brand.FAW_VOLKSWAGEN, "V");
        // VOLKSWAGEN_TRUCKS_AND_BUSES
        brandToCode.put(Brand.VOLKSWAGEN_TRUCKS_AND_BUSES, "V");
        // VOLKSWAGEN_COMMERCIAL_VEHICLES
        brandToCode.put(Brand.VOLKSWAGEN_COMMERCIAL_VEHICLES, "V");

        codeToBrand.put("A", Brand.AUDI);
        codeToBrand.put("E", Brand.BENTLEY);
        codeToBrand.put("P", Brand.PORSCHE);
        // This put replaces the PORSCHE entry from the line above, so getBrand("P") returns
        // PORSCHE_CLASSIC; likewise "V" resolves only to VOLKSWAGEN although four brands map to
        // it.
        codeToBrand.put("P", Brand.PORSCHE_CLASSIC);
        codeToBrand.put("S", Brand.SEAT);
        codeToBrand.put("C", Brand.SKODA);
        codeToBrand.put("V", Brand.VOLKSWAGEN);
    }

    public static String getCode(Brand brand) {
        return brand != null ? brandToCode.get(brand) : null;
    }

    public static Brand getBrand(String code) {
        return code != null ? codeToBrand.get(code) : null;
    }
}
