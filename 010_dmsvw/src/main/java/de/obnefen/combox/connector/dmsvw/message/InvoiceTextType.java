/*
 * JAXB binding for an invoice text element: the text goes to value and the LANG attribute to lang,
 * with fields bound directly.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvoiceTextType", propOrder = { "lang" })
public class InvoiceTextType {
    @XmlAttribute(name = "LANG")
    public String lang;
    @XmlValue
    public String value;
}
