package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Holds the amount as an attribute, not as element text. The value sits on the additional-discount
 * element itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "additional-discount")
public class AdditionalDiscount {

    /**
     * Marked required in the schema mapping, but the field is a nullable Float and the setter
     * accepts null. The text form comes from FloatAdapter in both directions.
     */
    @XmlAttribute(name = "discount-amount", required = true)
    @XmlJavaTypeAdapter(FloatAdapter.class)
    protected Float discountAmount;

    /**
     * Gets the value of the discountAmount property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Sets the value of the discountAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setDiscountAmount(Float value) {
        this.discountAmount = value;
    }

}
