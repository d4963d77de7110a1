/*
 * Holds four order totals as nullable Floats: price, retail price, discount amount and discount
 * percent. Each is written as text through Adapter3 and left out when null. Nothing in the class
 * derives one figure from another, so the caller must keep them consistent.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "total", propOrder = {
    "price",
    "retailPrice",
    "discountAmount",
    "discountPercent"
})
public class Total {

    // All four fields share Adapter3, so changing that adapter changes the text form of every
    // total at once.
    @XmlElement(name = "price", type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected Float price;

    @XmlElement(name = "retail-price", type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected Float retailPrice;

    @XmlElement(name = "discount-amount", type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected Float discountAmount;

    // The discount percent is stored apart from the discount amount and is not recalculated when
    // the amount or the prices change.
    @XmlElement(name = "discount-percent", type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected Float discountPercent;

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
