/*
 * Holds the GetOrder request element. Its PARAM children carry the arguments, and its attributes
 * default to the command name, version and sender ID.
 */
package de.obnefen.combox.connector.dmsvw.message.request.getorder;

import de.obnefen.combox.connector.dmsvw.message.ParamType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestType", propOrder = {
    "param"
})
public class RequestType {

    // Each ParamType added here becomes one PARAM element, in list order. An empty list writes no
    // PARAM at all.
    @XmlElement(name = "PARAM")
    public List<ParamType> param = new ArrayList<>();

    @XmlAttribute(name = "NAME")
    public String name = "GetOrder";

    // This has no default and stays null, so JAXB leaves the DTD attribute out of REQUEST.
    @XmlAttribute(name = "DTD")
    public String dtd;

    @XmlAttribute(name = "VERSION")
    public String version = "1.4.0.0";

    @XmlAttribute(name = "ID")
    public String id = "COMbox";

}
