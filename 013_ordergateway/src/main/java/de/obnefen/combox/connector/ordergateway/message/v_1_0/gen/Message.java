package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.connector.crypto.types.Severity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Text content with a level attribute. propOrder lists only value because attributes have no
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "message", propOrder = {
    "value"
})
public class Message {

    @XmlValue
    protected String value;
    // Required attribute, though nothing here rejects null. Its text goes through Adapter5.
    @XmlAttribute(name = "level", required = true)
    @XmlJavaTypeAdapter(Adapter5 .class)
    protected Severity level;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the level property.
     * 
     * @return
     *     possible object is
     *     {@link MessageLevel }
     *     
     */
    public Severity getLevel() {
        return level;
    }

    /**
     * Sets the value of the level property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageLevel }
     *     
     */
    public void setLevel(Severity value) {
        this.level = value;
    }

}
