/*
 * Base type and root element dms-message for protocol 3.0 messages. Its @XmlSeeAlso list registers
 * the request and response subclasses, so a JAXBContext built from this class alone handles each
 * of them. The shared version attribute is required. getVersion reports 3.0 when the field is
 * unset, but field access means marshalling writes the field itself, not that default.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dms-message")
@XmlRootElement(name = "dms-message")
@XmlSeeAlso({
    StockInformationResponseXml.class,
    StockInformationRequestXml.class,
    OrderSubmitResponseXml.class,
    OrderSubmitRequestXml.class,
    OrderListResponseXml.class,
    OrderListRequestXml.class,
    OrderGetResponseXml.class,
    OrderGetRequestXml.class,
    OrderAppendResponseXml.class,
    OrderAppendRequestXml.class,
    CommandsAvailableResponseXml.class,
    CommandsAvailableRequestXml.class,
    ErrorResponseXml.class
})
public class DmsMessageXml {

    @XmlAttribute(name = "version", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String version;

    // An absent version reads as 3.0, so the 3.0 check in exchange passes for a message whose
    // attribute was never set.
    public String getVersion() {
        if (version == null) {
            return "3.0";
        } else {
            return version;
        }
    }

    public void setVersion(String value) {
        this.version = value;
    }

}
