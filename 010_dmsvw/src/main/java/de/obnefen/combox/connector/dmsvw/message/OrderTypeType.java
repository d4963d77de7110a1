/*
 * JAXB binding for the order type element: TYPE and ACTION attributes plus a text value. toString
 * builds a compact log form from whichever parts are present.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderTypeType", propOrder = {
        "type",
        "action"
})
public class OrderTypeType {

    @XmlAttribute(name = "TYPE")
    public String type;
    @XmlAttribute(name = "ACTION")
    public String action;
    @XmlValue
    public String value;

    @Override
    public String toString() {
        // Leaves out each null part. For example, type "X", action null and value "V" give "type=X
        // (V)". A null value leaves a trailing space, and all nulls give "".
        return (type != null ? "type=" + type + " " : "") +
                (action != null ? "action=" + action + " " : "") +
                (value != null ? "(" + value + ")" : "");
    }
}
