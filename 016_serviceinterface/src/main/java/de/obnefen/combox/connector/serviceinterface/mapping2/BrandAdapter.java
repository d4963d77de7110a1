package de.obnefen.combox.connector.serviceinterface.mapping2;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import de.obnefen.combox.support.Brand;

/**
 * Hersteller-Code-Adapter. Wandelt Brand-Instanzen in ihren User24-Code
 * um und einen User24-Code wieder in eine Brand-Instanz.
 */
public class BrandAdapter extends XmlAdapter<String, Brand> {
		
	public String marshalBrand(Brand aBrand) {
        return aBrand.user24Code();
    }

    public Brand unmarshalBrand(String aValue) {
        return Brand.getByUser24(aValue);
    }

	@Override
	public String marshal(Brand v) throws Exception {
		// The element text is read as a String and written from the Brand; null fails in
		// marshalBrand.
		return marshalBrand((Brand)v);
	}

	@Override
	public Brand unmarshal(String v) throws Exception {
		return unmarshalBrand((String)v);
	}
}
