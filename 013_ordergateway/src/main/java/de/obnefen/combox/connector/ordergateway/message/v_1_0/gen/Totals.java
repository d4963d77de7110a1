package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * As with the labour data, binding is by field and propOrder must name every field. The output
 * order is subtotal, additional-discount, total.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "totals", propOrder = {
    "subtotal",
    "additionalDiscount",
    "total"
})
public class Totals {

    // No element here is marked required, so each getter may return null when the element was
    // absent.
    protected Total subtotal;
    // The XML name differs from the field name. It matches the per-line additional-discount
    // element but sits at order level.
    @XmlElement(name = "additional-discount")
    protected Discount additionalDiscount;
    protected Total total;

    /**
     * Calculated subtotal of the components net total amounts.
     * 
     * @return
     *     possible object is
     *     {@link Total }
     *     
     */
    public Total getSubtotal() {
        return subtotal;
    }

    /**
     * Sets the value of the subtotal property.
     * 
     * @param value
     *     allowed object is
     *     {@link Total }
     *     
     */
    public void setSubtotal(Total value) {
        this.subtotal = value;
    }

    /**
     * Order additional discount information.
     * 
     * @return
     *     possible object is
     *     {@link Discount }
     *     
     */
    public Discount getAdditionalDiscount() {
        return additionalDiscount;
    }

    /**
     * Sets the value of the additionalDiscount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Discount }
     *     
     */
    public void setAdditionalDiscount(Discount value) {
        this.additionalDiscount = value;
    }

    /**
     * Calculated order total.
     * 
     * @return
     *     possible object is
     *     {@link Total }
     *     
     */
    public Total getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     * 
     * @param value
     *     allowed object is
     *     {@link Total }
     *     
     */
    public void setTotal(Total value) {
        this.total = value;
    }

}
