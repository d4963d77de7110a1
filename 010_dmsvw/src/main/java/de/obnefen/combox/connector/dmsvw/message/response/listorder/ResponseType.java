/*
 * JAXB binding for the RESPONSE element of a list order reply, mapping the DATA child and the
 * NAME, DTD, VERSION and ID attributes as plain strings.
 */
package de.obnefen.combox.connector.dmsvw.message.response.listorder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseType", propOrder = { "data" })
public class ResponseType {

	// Marked required, but without schema validation a missing DATA element still leaves this
	// null.
	@XmlElement(name = "DATA", required = true)
	public DataType data;

	@XmlAttribute(name = "NAME")
	public String name;

	@XmlAttribute(name = "DTD")
	public String dtd;

	@XmlAttribute(name = "VERSION")
	public String version;

	@XmlAttribute(name = "ID")
	public String id;
}
