/*
 * Holds the one REQUEST element that a ListOrder message nests under COMMAND. It is created up
 * front, so callers go straight to its parameters.
 */
package de.obnefen.combox.connector.dmsvw.message.request.listorder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommandType", propOrder = {
    "request"
})
public class CommandType {

    @XmlElement(name = "REQUEST", required = true)
    public RequestType request = new RequestType();

}
