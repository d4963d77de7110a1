/*
 * Root JAXB binding for a list order reply: a MESSAGE element whose RESULT leads through RESPONSE
 * and DATA to the orders; unlike the other replies it maps no EXCEPTION element.
 */
package de.obnefen.combox.connector.dmsvw.message.response.listorder;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response to the list order request
 */
@XmlRootElement(name = "MESSAGE")
public class ListOrderResponse {
	
	/**
	 * Result identification data
	 */
	@XmlElement(name = "RESULT", required = true)
	public ResultType result;
	
	@XmlAttribute(name = "DTD")
	public String dtd;
	
	@XmlAttribute(name = "VERSION")
	public String version;
}
