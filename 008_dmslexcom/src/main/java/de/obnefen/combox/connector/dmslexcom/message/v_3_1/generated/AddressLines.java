package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A wrapper for any number of free-text lines.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "address-lines", propOrder = {
        "addressLines"
})
public class AddressLines {

    // Each string is written as its own repeated address-line element, in list order.
    @XmlElement(name = "address-line")
    protected List<String> addressLines;

    /**
     * Gets the value of the addressLines property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the addressLines property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAddressLines().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAddressLines() {
        // The list is created on first access so callers never get null. An unset list and an
        // empty list both marshal to no address-line elements.
        if (addressLines == null) {
            addressLines = new ArrayList<>();
        }
        return this.addressLines;
    }
}
