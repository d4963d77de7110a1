/*
 * Maps status-code attribute text to StatusType via findByValue when reading XML, and back via
 * getPoiValue when writing.
 */
package de.obnefen.combox.connector.pl24.adapter;

import de.obnefen.combox.connector.types.StatusType;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class StatusTypeAdapter extends XmlAdapter<String, StatusType> {

	@Override
	public StatusType unmarshal(String code) {
		return StatusType.findByValue(code);
	}

	@Override
	public String marshal(StatusType status) {
		return status.getPoiValue();
	}

}
