package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 下单 回复 xml
 * 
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
@XmlRootElement(name = "order-submit-response")
public class OrderSubmitLc31ResponseXml
    extends DmsMessageLc31Xml
{

    // Same fields and order as the order-append response. JAXB picks this class over that one on
    // unmarshal by the root element name alone.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    // required is a schema marker only. A null country is omitted on marshal, not rejected.
    @XmlElement(required = true)
    protected String country;
    // A primitive is always written, so a response always states acceptance. A missing element
    // reads as false.
    @XmlElement(name = "order-accepted")
    protected boolean orderAccepted;
    // orderId may stay null, for example in a rejected order. The element is then omitted.
    @XmlElement(name = "order-id")
    protected String orderId;
    @XmlElement(name = "customer-ref")
    protected String customerRef;
    // With no annotation, the element name is "message".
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
