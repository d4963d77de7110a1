/*
 * Abstract JAXB type with no fields that serves as the common type of the payload element.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message-base")
@XmlSeeAlso({
    // JAXB adds these subclasses to any context built from this type, so they can be read and
    // written as the payload.
    ServiceInterfaceEventXml.class,
    OrderRetrieveResponseXml.class,
    RequestXml.class
})
public abstract class MessageBaseXml {


}
