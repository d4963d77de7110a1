/*
 * Root JAXB binding for a stock information reply: a MESSAGE element whose RESULT leads through
 * RESPONSE and DATA to the spare part list, with an optional EXCEPTION alongside it.
 */
package de.obnefen.combox.connector.dmsvw.message.response.getstockinfo;

import de.obnefen.combox.connector.dmsvw.message.ExceptionType;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response to Stock Information Request
 */
@XmlRootElement(name = "MESSAGE")
public class GetStockInformationResponse {

	/**
	 * Stock Information Identification Data
	 */
	@XmlElement(name = "RESULT", required = true)
	public ResultType result;

	/**
	 * Not marked required, so this is null when the reply carries no EXCEPTION element.
	 */
	@XmlElement(name = "EXCEPTION")
	public ExceptionType exception;

	@XmlAttribute(name = "VERSION")
	public String version;

	@XmlAttribute(name = "DTD")
	public String dtd;
}
