/*
 * Maps one line of totals as four optional XML attributes (price, retail-price, discount-amount
 * and discount-percent) on whatever element uses the type named total. Adapter2 converts each to
 * and from Float. An absent attribute leaves its field null and a null field writes no attribute,
 * so callers must check each getter before unboxing.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One line of the totals: price, retail price and discount.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "total")
public class Total {

    @XmlAttribute(name = "price")
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected Float price;
    @XmlAttribute(name = "retail-price")
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected Float retailPrice;
    @XmlAttribute(name = "discount-amount")
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected Float discountAmount;
    @XmlAttribute(name = "discount-percent")
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected Float discountPercent;

    /**
     * Returns the boxed value; unboxing the null left by an absent attribute throws
     * NullPointerException.
     */
    public Float getPrice() {
        return price;
    }

    public void setPrice(Float value) {
        this.price = value;
    }

    public Float getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Float value) {
        this.retailPrice = value;
    }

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
