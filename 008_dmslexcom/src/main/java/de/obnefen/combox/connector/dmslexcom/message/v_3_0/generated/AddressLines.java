/*
 * JAXB binding for the address-lines type, a sequence of address-line strings. With no setter,
 * callers add lines through the live list the getter creates on first use.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "address-lines", propOrder = {
    "addressLines"
})
public class AddressLines {

    @XmlElement(name = "address-line")
    protected List<String> addressLines;

    public List<String> getAddressLines() {
        if (addressLines == null) {
            addressLines = new ArrayList<String>();
        }
        return this.addressLines;
    }

}
