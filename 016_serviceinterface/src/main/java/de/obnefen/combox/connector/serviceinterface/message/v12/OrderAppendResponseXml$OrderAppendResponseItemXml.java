/*
 * Maps one item of an order append answer: the item, whether it was accepted, and an optional
 * message. It needs no root annotation because the parent binds it under an explicit item element
 * name.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "orderAppendResponseItemXml")
public class OrderAppendResponseXml$OrderAppendResponseItemXml {
    @XmlElement(name = "item-id", required = true)
    public String itemId;

    @XmlElement(name = "item-accepted", required = true)
    public Boolean itemAccepted;

    @XmlElement
    public MessageXml message;
}
