/*
 * Binds a discount element with an optional amount child followed by an optional percent child,
 * each carried as text and turned into a Float by Adapter3. JAXB reads and writes the two fields
 * directly, so the accessors serve callers only.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "discount", propOrder = {
    "amount",
    "percent"
})
public class Discount {

    @XmlElement(name = "amount", type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected Float amount;

    @XmlElement(name = "percent", type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected Float percent;

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float value) {
        this.amount = value;
    }

    public Float getPercent() {
        return percent;
    }

    public void setPercent(Float value) {
        this.percent = value;
    }
}
