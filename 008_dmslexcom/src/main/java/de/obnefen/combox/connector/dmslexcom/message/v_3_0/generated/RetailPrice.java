package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import de.obnefen.combox.connector.crypto.types.OrderSource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access means JAXB reads and writes the fields directly, so the getters and setters hold no
 * mapping logic.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retail-price",
        propOrder = {
        "value"
})
public class RetailPrice {

    // The price is the element's text content, and Adapter2 converts between that text and Float.
    @XmlValue
    @XmlJavaTypeAdapter(Adapter2.class)
    protected Float value;
    // This is an XML attribute. When it is null, the attribute is left out on output.
    @XmlAttribute(name = "source")
    protected OrderSource source;

    /**
     * Ruft den Wert der value-Eigenschaft ab.
     *
     * @return possible object is
     * {@link java.lang.Float }
     */
    public Float getValue() {
        return value;
    }

    /**
     * Legt den Wert der value-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link java.lang.Float }
     */
    public void setValue(Float value) {
        this.value = value;
    }

    /**
     * Ruft den Wert der source-Eigenschaft ab.
     *
     * @return possible object is
     * {@link OrderSource }
     */
    public OrderSource getSource() {
        return source;
    }

    /**
     * Legt den Wert der source-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link OrderSource }
     */
    public void setSource(OrderSource value) {
        this.source = value;
    }
}
