/*
 * This is the MESSAGE root of an UpdateOrder call. It nests COMMAND, REQUEST and DATA, and its DTD
 * and VERSION attributes are fixed by the field defaults.
 */
package de.obnefen.combox.connector.dmsvw.message.request.updateorder;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MESSAGE")
public class UpdateOrderRequest {

    @XmlElement(name = "COMMAND", required = true)
    public CommandType command = new CommandType();

    @XmlAttribute(name = "DTD")
    public String dtd = "XMLMSG";

    @XmlAttribute(name = "VERSION")
    public String version = "1.4.0.0";

}
