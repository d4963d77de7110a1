/*
 * JAXB binding for a note element: the text goes to value, and the optional LANG and AUTHOR
 * attributes go to lang and author.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TextType", propOrder = { "lang", "author" })
public class NoteType {

    @XmlAttribute(name = "LANG", required = false)
    public String lang;

    @XmlAttribute(name = "AUTHOR", required = false)
    public String author;

    @XmlValue
    public String value;
}
