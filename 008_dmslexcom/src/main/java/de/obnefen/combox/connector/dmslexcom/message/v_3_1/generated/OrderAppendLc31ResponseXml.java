package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so JAXB ignores the getters and setters below. Elements are written
 * in propOrder sequence, and every name there must match a field, or creating the JAXB context
 * fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dealerId",
    "country",
    "orderAccepted",
    "orderId",
    "customerRef",
    "message"
})
@XmlRootElement(name = "order-append-response")
public class OrderAppendLc31ResponseXml
    extends DmsMessageLc31Xml
{

    // required only marks the element as mandatory in the schema. Without a schema on the
    // marshaller, a null dealerId is simply left out, not rejected.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(required = true)
    protected String country;
    // A primitive is always written, even if never set. A response without this element unmarshals
    // as false.
    @XmlElement(name = "order-accepted")
    protected boolean orderAccepted;
    @XmlElement(name = "order-id")
    protected String orderId;
    @XmlElement(name = "customer-ref")
    protected String customerRef;
    // With no annotation, the element name is the field name, "message".
    protected String message;

    /**
     * Gets the value of the dealerId property.
     * 
     */
    public String getDealerId() {
        return dealerId;
    }

    /**
     * Sets the value of the dealerId property.
     * 
     */
    public void setDealerId(String value) {
        this.dealerId = value;
    }

    /**
     * Gets the value of the country property.
     * 
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the value of the country property.
     * 
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * Gets the value of the orderAccepted property.
     * 
     */
    public boolean isOrderAccepted() {
        return orderAccepted;
    }

    /**
     * Sets the value of the orderAccepted property.
     * 
     */
    public void setOrderAccepted(boolean value) {
        this.orderAccepted = value;
    }

    /**
     * Gets the value of the orderId property.
     * 
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Sets the value of the orderId property.
     * 
     */
    public void setOrderId(String value) {
        this.orderId = value;
    }

    /**
     * Gets the value of the customerRef property.
     * 
     */
    public String getCustomerRef() {
        return customerRef;
    }

    /**
     * Sets the value of the customerRef property.
     * 
     */
    public void setCustomerRef(String value) {
        this.customerRef = value;
    }

    /**
     * Gets the value of the message property.
     * 
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     */
    public void setMessage(String value) {
        this.message = value;
    }

}
