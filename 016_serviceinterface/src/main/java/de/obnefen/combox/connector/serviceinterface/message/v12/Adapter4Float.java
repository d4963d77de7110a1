/*
 * Converts floats to and from XML text for the JAXB fields that use this adapter. Both directions
 * go to ValueConverter, so its parsing and formatting apply instead of JAXB's default float
 * handling.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.support.ValueConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter4Float extends XmlAdapter<String, Float> {

	@Override
	public Float unmarshal(String val) {
		return ValueConverter.parseFloat(val);
	}

	@Override
	public String marshal(Float val) {
		return ValueConverter.formatFloat(val);
	}
}
