package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element. The empty type name makes the type anonymous, so it exists only as
 * order-gateway-message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "message",
    "analytics"
})
@XmlRootElement(name = "order-gateway-message")
public class OrderGatewayMessageXml {

    // Element reference: the element name comes from the value's element declaration, such as
    // message from ObjectFactory, not from this field's name.
    @XmlElementRef
    protected MessageBaseXml message;
    protected Analytics analytics;
    // Required attribute. The field stays null unless it is set or read from input.
    @XmlAttribute(name = "version", required = true)
    protected String version;

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link MessageBaseXml }
     *     
     */
    public MessageBaseXml getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageBaseXml }
     *     
     */
    public void setMessage(MessageBaseXml value) {
        this.message = value;
    }

    /**
     * Gets the value of the analytics property.
     * 
     * @return
     *     possible object is
     *     {@link Analytics }
     *     
     */
    public Analytics getAnalytics() {
        return analytics;
    }

    /**
     * Sets the value of the analytics property.
     * 
     * @param value
     *     allowed object is
     *     {@link Analytics }
     *     
     */
    public void setAnalytics(Analytics value) {
        this.analytics = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        // A missing attribute reads as 1.0 here. Marshalling reads the field directly, though, so
        // a null version writes no attribute at all.
        if (version == null) {
            return "1.0";
        } else {
            return version;
        }
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
