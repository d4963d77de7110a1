/*
 * This is the MESSAGE root of a ListOrder call. JAXB marshals it as COMMAND, then REQUEST, with
 * fixed DTD and VERSION attributes from the field defaults.
 */
package de.obnefen.combox.connector.dmsvw.message.request.listorder;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MESSAGE")
public class ListOrderRequest {

    @XmlElement(name = "COMMAND", required = true)
    public CommandType command = new CommandType();

    @XmlAttribute(name = "DTD")
    public String dtd = "XMLMSG";

    @XmlAttribute(name = "VERSION")
    public String version = "1.4.0.0";

}
