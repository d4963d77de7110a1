package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.connector.crypto.types.OrderSource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A price given as element text, with an optional source attribute naming where the price came
 * from.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "price-with-source", propOrder = {
    "value"
})
public class PriceWithSource {

    // The element text goes through Adapter3, so parsing and formatting follow ValueConverter's
    // float rules.
    @XmlValue
    @XmlJavaTypeAdapter(Adapter3 .class)
    protected Float value;
    // No adapter is used here, so the attribute text must match PriceSource's XML enum names.
    @XmlAttribute(name = "source")
    protected OrderSource source;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setValue(Float value) {
        this.value = value;
    }

    /**
     * Gets the value of the source property.
     * 
     * @return
     *     possible object is
     *     {@link PriceSource }
     *     
     */
    public OrderSource getSource() {
        return source;
    }

    /**
     * Sets the value of the source property.
     * 
     * @param value
     *     allowed object is
     *     {@link PriceSource }
     *     
     */
    public void setSource(OrderSource value) {
        this.source = value;
    }

}
