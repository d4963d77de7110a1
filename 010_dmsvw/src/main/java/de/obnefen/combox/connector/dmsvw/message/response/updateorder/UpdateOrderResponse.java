/*
 * Root JAXB binding for an update order reply: a MESSAGE element whose RESULT leads through
 * RESPONSE and DATA to the order items, with an optional EXCEPTION alongside it.
 */
package de.obnefen.combox.connector.dmsvw.message.response.updateorder;

import de.obnefen.combox.connector.dmsvw.message.ExceptionType;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MESSAGE")
public class UpdateOrderResponse {
	
	/**
	 * Result identification data
	 */
	@XmlElement(name = "RESULT", required = true)
	public ResultType result;
	
	/**
	 * Not marked required, so this is null when the reply carries no EXCEPTION element.
	 */
	@XmlElement(name = "EXCEPTION")
	public ExceptionType exception;
	
	@XmlAttribute(name = "DTD")
	public String dtd;
	
	@XmlAttribute(name = "VERSION")
	public String version;
}
