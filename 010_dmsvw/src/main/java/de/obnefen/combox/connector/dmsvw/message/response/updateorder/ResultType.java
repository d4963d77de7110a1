/*
 * JAXB binding for the RESULT element of an update order reply, which only wraps one RESPONSE
 * element.
 */
package de.obnefen.combox.connector.dmsvw.message.response.updateorder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResultType", propOrder = { "response" })
public class ResultType {
	@XmlElement(name = "RESPONSE", required = true)
	public ResponseType response;
}
