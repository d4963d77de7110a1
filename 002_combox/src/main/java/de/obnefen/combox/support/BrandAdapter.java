package de.obnefen.combox.support;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * The mapping is asymmetric. Marshalling writes DMS ObneFen codes, while unmarshalling reads User24
 * codes. A round trip may therefore not return the original brand, e.g. VOLKSWAGEN is written as
 * "Volkswagen" but only "VW" reads back.
 */
public class BrandAdapter extends XmlAdapter<String, Brand> {

    /**
     * Formats a brand as DMS ObneFen brand code.
     * 
     * @param brand a brand id
     * @return a DMS ObneFen brand code
     */
    public String toDmsObneFenCode(Brand brand) {
        return brand.dmsObneFenCode();
    }

    /**
     * Parses a User24 brand code to a brand id.
     * 
     * @param user24Code a User24 brand code
     * @return a brand id
     */
    public Brand fromUser24Code(String user24Code) {
        return Brand.getByUser24(user24Code);
    }

    @Override
    public String marshal(Brand brand) {
        return toDmsObneFenCode(brand);
    }

    @Override
    public Brand unmarshal(String user24Code) {
        // Yields null for any code that is not a User24 code.
        return fromUser24Code(user24Code);
    }

}
