/*
 * This is the MESSAGE root element of a GetOrder call. When JAXB marshals it, it writes COMMAND
 * with REQUEST inside. DTD and VERSION are fixed by the field defaults, and all public fields are
 * bound.
 */
package de.obnefen.combox.connector.dmsvw.message.request.getorder;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MESSAGE")
public class GetOrderRequest {

    @XmlElement(name = "COMMAND", required = true)
    public CommandType command = new CommandType();

    @XmlAttribute(name = "DTD")
    public String dtd = "XMLMSG";

    @XmlAttribute(name = "VERSION")
    public String version = "1.4.0.0";

}
