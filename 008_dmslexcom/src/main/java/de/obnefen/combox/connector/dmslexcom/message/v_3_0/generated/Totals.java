package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für totals complex type.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "totals",
        propOrder = {
                "subtotal",
                "additionalDiscount",
                "total"
        })
public class Totals {

    // subtotal and total have no XmlElement, so their element names are the field names. All three
    // elements are optional, and propOrder fixes their order as subtotal, additional-discount,
    // total.
    protected Total subtotal;
    // The explicit name is needed because the Java field name differs from the hyphenated element
    // name.
    @XmlElement(name = "additional-discount")
    protected Discount additionalDiscount;
    protected Total total;

    /**
     * Ruft den Wert der subtotal-Eigenschaft ab.
     *
     * @return
     *     possible object is
     *     {@link Total }
     *
     */
    public Total getSubtotal() {
        // Returns null when the message has no subtotal element. The same applies to the other two
        // getters.
        return subtotal;
    }

    /**
     * Legt den Wert der subtotal-Eigenschaft fest.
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
     * Ruft den Wert der additionalDiscount-Eigenschaft ab.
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
     * Legt den Wert der additionalDiscount-Eigenschaft fest.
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
     * Ruft den Wert der total-Eigenschaft ab.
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
     * Legt den Wert der total-Eigenschaft fest.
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
