package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for totals complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "totals", propOrder = {
    "subtotal",
    "additionalDiscount",
    "total"
})
public class Totals {

    // subtotal and total use their field names as element names. The three elements are written in
    // the order subtotal, additional-discount, total, and each is omitted when null.
    protected Total subtotal;
    // Renamed to the hyphenated element name. It is the only field here whose element name differs
    // from the field name.
    @XmlElement(name = "additional-discount")
    protected Discount additionalDiscount;
    protected Total total;

    /**
     * Gets the value of the subtotal property.
     * 
     */
    public Total getSubtotal() {
        return subtotal;
    }

    /**
     * Sets the value of the subtotal property.
     * 
     */
    public void setSubtotal(Total value) {
        this.subtotal = value;
    }

    /**
     * Gets the value of the additionalDiscount property.
     * 
     */
    public Discount getAdditionalDiscount() {
        return additionalDiscount;
    }

    /**
     * Sets the value of the additionalDiscount property.
     * 
     */
    public void setAdditionalDiscount(Discount value) {
        this.additionalDiscount = value;
    }

    /**
     * Gets the value of the total property.
     * 
     */
    public Total getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     * 
     */
    public void setTotal(Total value) {
        this.total = value;
    }

}
