/*
 * Holds the version attribute shared by the 3.1 request and response classes, which all extend
 * this type and are registered with JAXB through XmlSeeAlso.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dms-message")
@XmlSeeAlso({
    // A JAXB context built from this base class also binds the classes listed here, so a new
    // message class must be added to this list.
    StockInformationLc31ResponseXml.class,
    StockInformationLc31RequestXml.class,
    OrderSubmitLc31ResponseXml.class,
    OrderSubmitLc31RequestXml.class,
    OrderListLc31ResponseXml.class,
    OrderListLc31RequestXml.class,
    OrderGetLc31ResponseXml.class,
    OrderGetLc31RequestXml.class,
    OrderAppendLc31ResponseXml.class,
    OrderAppendLc31RequestXml.class,
    CommandsAvailableLc31ResponseXml.class,
    CommandsAvailableLc31RequestXml.class,
    ErrorLc31ResponseXml.class
})
@XmlRootElement(name = "dms-message")
public class DmsMessageLc31Xml {

    // The schema requires this attribute, but getVersion still copes when the field is null.
    @XmlAttribute(name = "version", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String version;

    public String getVersion() {
        // A field that was never set reads as 3.1, though the field itself stays null.
        if (version == null)
            return "3.1";

        return version;
    }

    // Setting null brings back the 3.1 default on later reads.
    public void setVersion(String version) {
        this.version = version;
    }

}
