/*
 * Holds the UpdateOrder REQUEST element. PARAM children identify the call, and a DATA child
 * carries the order items to change. The propOrder makes every PARAM come before DATA.
 */
package de.obnefen.combox.connector.dmsvw.message.request.updateorder;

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
    "param",
    "data"
})
public class RequestType {

    @XmlElement(name = "PARAM")
    public List<ParamType> param = new ArrayList<>();

    // This is pre-created so that DATA is always written, even with no items, because the element
    // is marked required.
    @XmlElement(name = "DATA", required = true)
    public DataType data = new DataType();

    // This value is written as the NAME attribute, which tells the receiver which command REQUEST
    // invokes.
    @XmlAttribute(name = "NAME")
    public String name = "UpdateOrder";

    @XmlAttribute(name = "DTD")
    public String dtd;

    @XmlAttribute(name = "VERSION")
    public String version = "1.4.0.0";

    @XmlAttribute(name = "ID")
    public String id = "COMbox";

}
