package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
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
@XmlRootElement(name = "order-append-response")
public class OrderAppendResponseXml
    extends DmsMessageXml
{

    // This anonymous type is bound to the order-append-response root element, and its fields are
    // written in propOrder order. dealer-id and country are marked required only for the schema.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(required = true)
    protected String country;
    // This is a primitive boolean, so the element is always written and defaults to false. On
    // unmarshal, a missing order-accepted element and an explicit false both give false and cannot
    // be told apart.
    @XmlElement(name = "order-accepted")
    protected boolean orderAccepted;
    // orderId, customerRef and message are optional and are null when their elements are absent.
    @XmlElement(name = "order-id")
    protected String orderId;
    @XmlElement(name = "customer-ref")
    protected String customerRef;
    // With no XmlElement name, the element is named message after the field.
    protected String message;

    /**
     * Ruft den Wert der dealerId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDealerId() {
        return dealerId;
    }

    /**
     * Legt den Wert der dealerId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDealerId(String value) {
        this.dealerId = value;
    }

    /**
     * Ruft den Wert der country-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCountry() {
        return country;
    }

    /**
     * Legt den Wert der country-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * Ruft den Wert der orderAccepted-Eigenschaft ab.
     * 
     */
    public boolean isOrderAccepted() {
        return orderAccepted;
    }

    /**
     * Legt den Wert der orderAccepted-Eigenschaft fest.
     * 
     */
    public void setOrderAccepted(boolean value) {
        this.orderAccepted = value;
    }

    /**
     * Ruft den Wert der orderId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Legt den Wert der orderId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrderId(String value) {
        this.orderId = value;
    }

    /**
     * Ruft den Wert der customerRef-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerRef() {
        return customerRef;
    }

    /**
     * Legt den Wert der customerRef-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerRef(String value) {
        this.customerRef = value;
    }

    /**
     * Ruft den Wert der message-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Legt den Wert der message-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

}
