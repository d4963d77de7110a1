/*
 * JAXB binding for the DATA element of a stock information reply, holding its repeated SPAREPART
 * entries.
 */
package de.obnefen.combox.connector.dmsvw.message.response.getstockinfo;

import de.obnefen.combox.connector.dmsvw.message.SparepartType;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", propOrder = { "sparepart" })
public class DataType {

	// No initializer, so this stays null when the reply has no SPAREPART elements.
	@XmlElement(name = "SPAREPART")
	public List<SparepartType> sparepart;
}
