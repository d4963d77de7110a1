package de.obnefen.combox.connector.serviceinterface.mapping2;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import de.obnefen.combox.common.Brand;

/**
 * Hersteller-Code-Adapter. Wandelt Brand-Instanzen in ihren User24-Code
 * um und einen User24-Code wieder in eine Brand-Instanz.
 */
public class BrandAdapter extends XmlAdapter {
		
	public String marshalBrand(Brand aBrand) {
        return aBrand.user24Code();
    }

    public Brand unmarshalBrand(String aValue) {
        return Brand.getByUser24(aValue);
    }

	@Override
	public Object marshal(Object v) throws Exception {
		// The raw XmlAdapter passes Object, so a value that is not a Brand fails here with
		// ClassCastException, and null fails in marshalBrand.
		return marshalBrand((Brand)v);
	}

	@Override
	public Object unmarshal(Object v) throws Exception {
		return unmarshalBrand((String)v);
	}
}
