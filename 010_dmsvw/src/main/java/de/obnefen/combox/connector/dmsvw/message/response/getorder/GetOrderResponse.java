/*
 * This is the MESSAGE root read back from a GetOrder call. The order data sits in RESULT,
 * RESPONSE, then DATA. An element missing from the input leaves its field null, so a caller checks
 * result and exception.
 */
package de.obnefen.combox.connector.dmsvw.message.response.getorder;

import de.obnefen.combox.connector.dmsvw.message.ExceptionType;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MESSAGE")
public class GetOrderResponse {

    @XmlElement(name = "RESULT")
    public ResultType result;

    @XmlElement(name = "EXCEPTION")
    public ExceptionType exception;
    
    @XmlAttribute(name = "DTD")
    public String dtd;

    @XmlAttribute(name = "VERSION")
    public String version;

}
