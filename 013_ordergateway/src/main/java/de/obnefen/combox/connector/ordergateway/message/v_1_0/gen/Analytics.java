package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Analytics block carried next to the message. On output the elements follow propOrder: dms-name,
 * request-timestamp, then response-timestamp.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "analytics", propOrder = {
    "dmsName",
    "requestTimestamp",
    "responseTimestamp"
})
public class Analytics {

    @XmlElement(name = "dms-name")
    protected String dmsName;
    // Required by the schema, but nothing in this class rejects null. The value travels as text
    // through Adapter1.
    @XmlElement(name = "request-timestamp", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "long")
    protected Long requestTimestamp;
    // Optional. A null value leaves the element out on output.
    @XmlElement(name = "response-timestamp", type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "long")
    protected Long responseTimestamp;

    /**
     * Gets the value of the dmsName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDmsName() {
        return dmsName;
    }

    /**
     * Sets the value of the dmsName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDmsName(String value) {
        this.dmsName = value;
    }

    /**
     * Gets the value of the requestTimestamp property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getRequestTimestamp() {
        return requestTimestamp;
    }

    /**
     * Sets the value of the requestTimestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setRequestTimestamp(Long value) {
        this.requestTimestamp = value;
    }

    /**
     * Gets the value of the responseTimestamp property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getResponseTimestamp() {
        return responseTimestamp;
    }

    /**
     * Sets the value of the responseTimestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setResponseTimestamp(Long value) {
        this.responseTimestamp = value;
    }

}
