package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Order type held as element text, with an optional customer-contract attribute. A null attribute
 * is left out on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "orderType", propOrder = {
    "value"
})
public class OrderType {

    // The string is the element's text content, so this type cannot carry child elements.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "customer-contract")
    protected String customerContract;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the customerContract property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerContract() {
        return customerContract;
    }

    /**
     * Sets the value of the customerContract property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerContract(String value) {
        this.customerContract = value;
    }

}
