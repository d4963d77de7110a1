/*
 * Binds a mileage element whose text is an Integer converted through Adapter2, with an optional
 * unit attribute qualifying it; the order classes shown here reuse this type.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mileage", propOrder = {
    "value"
})
public class Mileage {

    // XmlValue makes the number the element's whole text content, so this type can carry no child
    // elements.
    @XmlValue
    @XmlJavaTypeAdapter(Adapter2.class)
    protected Integer value;

    @XmlAttribute(name = "unit")
    protected String unit;

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String value) {
        this.unit = value;
    }
}
