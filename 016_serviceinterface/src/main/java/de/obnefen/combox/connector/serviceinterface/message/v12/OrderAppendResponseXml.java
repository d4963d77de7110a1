/*
 * Holds the root order-append-response, which says whether the order was accepted and carries its
 * id and customer reference. It also holds an optional message and one item element per item, each
 * with its own acceptance flag.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-append-response")
public class OrderAppendResponseXml extends ServiceMessageXml {
    @XmlElement(name = "dealer-id", required = true)
    public String dealerId;
    
    @XmlElement(name = "country", required = true)
    public String country;
    
    @XmlElement(name = "order-accepted", required = true)
    public Boolean orderAccepted;

    @XmlElement(name = "order-id")
    public String orderId;

    /**
     * The Java name differs from the request's customerRef, but the XML element name is the same
     * customer-ref.
     */
    @XmlElement(name = "customer-ref")
    public String customerReference;

    @XmlElement
    public MessageXml message;

    @XmlElement(name = "item")
    public List<OrderAppendResponseXml$OrderAppendResponseItemXml> items = new ArrayList<>();
}
