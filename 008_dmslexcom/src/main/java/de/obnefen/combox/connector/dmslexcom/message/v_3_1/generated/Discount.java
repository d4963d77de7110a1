/*
 * Carries a discount as two optional attributes, an amount and a percent. FloatAdapter converts
 * each one between attribute text and Float.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A discount as amount and/or percent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "discount")
public class Discount {

    /**
     * The two attributes may be set together or only one of them. The class neither relates nor
     * checks them, so readers must handle either being null.
     */
    @XmlAttribute(name = "discount-amount")
    @XmlJavaTypeAdapter(FloatAdapter .class)
    protected Float discountAmount;
    @XmlAttribute(name = "discount-percent")
    @XmlJavaTypeAdapter(FloatAdapter .class)
    protected Float discountPercent;

    public Float getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Float value) {
        this.discountAmount = value;
    }

    public Float getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(Float value) {
        this.discountPercent = value;
    }
}
