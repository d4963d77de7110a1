/*
 * Abstract JAXB base for the gateway's outgoing messages, layered on MessageBaseXml. Because it is
 * abstract and has no root annotation, it is never written on its own. Each subclass supplies the
 * root element name and the child elements, and this class adds three attributes to that same
 * root.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the messages the connector sends; the routing values travel as attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "request")
@XmlSeeAlso({
    // Listing the subclasses here lets a JAXBContext built from RequestXml also bind each of them.
    // A new message subclass has to be added to this list to be known that way.
    CommandsAvailableResultRequestXml.class,
    StockInformationResultRequestXml.class,
    OrderListResultRequestXml.class,
    OrderGetResultRequestXml.class,
    OrderRetrieveRequestXml.class,
    OrderTransferredRequestXml.class,
    OrderNotifyResultXml.class
})
public abstract class RequestXml extends MessageBaseXml {

    @XmlAttribute(name = "app-id")
    protected String appId;

    @XmlAttribute(name = "auth-token")
    protected String authToken;

    // Only request-id is marked required in the mapping; app-id and auth-token are left off the
    // element when null.
    @XmlAttribute(name = "request-id", required = true)
    protected String requestId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String value) {
        this.appId = value;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String value) {
        this.authToken = value;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String value) {
        this.requestId = value;
    }
}
