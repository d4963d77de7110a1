/*
 * JAXB binding for the additional-discount type, which has one required discount-amount attribute
 * that Adapter2 converts between text and Float. ArticleData holds it as its optional
 * additional-discount element.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "additional-discount")
public class AdditionalDiscount {

    @XmlAttribute(name = "discount-amount", required = true)
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected Float discountAmount;

    public Float getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Float value) {
        this.discountAmount = value;
    }

}
