package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.connector.crypto.types.OrderSource;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for retail-price.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retail-price", propOrder = {
    "value"
})
public class RetailPrice {

    // The element text is converted to and from Float by Adapter2. If the value is null, no text
    // is written.
    @XmlValue
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected Float value;
    // Written as the source attribute of the same element. A null value leaves the attribute out.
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

	public OrderSource getSource() {
		return source;
	}

	public void setSource(OrderSource source) {
		this.source = source;
	}

}
