/*
 * JAXB binding for one order line. It has a required ORDER_ITEM_ID element and may hold a spare
 * part and a vehicle reference, written in that order. Attributes give the dealer context, order
 * number, claim and customer references, an item id and a damage flag.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderItemType", propOrder = {
        "orderitemid",
        "sparepart",
        "vehicleref"
})
public class OrderItemType {

    // Marked required, so the schema expects this element on every order item.
    @XmlElement(name = "ORDER_ITEM_ID", required = true)
    public String orderitemid;
    @XmlElement(name = "SPAREPART", required = false)
    public SparepartType sparepart;
    @XmlElement(name = "VEHICLE_REF", required = false)
    public VehicleRefType vehicleref;

    @XmlAttribute(name = "COUNTRY_CODE")
    public String countrycode;
    @XmlAttribute(name = "BRAND_ID")
    public String brandid;
    @XmlAttribute(name = "DEALER")
    public String dealer;
    @XmlAttribute(name = "ORDER_NO")
    public String orderno;
    @XmlAttribute(name = "CLAIM_REF")
    public String claimref;
    // Needs the underscore prefix because class is a Java keyword; the XML attribute stays CLASS.
    @XmlAttribute(name = "CLASS")
    public String _class;
    @XmlAttribute(name = "CUSTOMER_REF")
    public String customerref;
    @XmlAttribute(name = "OIID")
    public String oiid;
    @XmlAttribute(name = "DAMAGE_CAUSING")
    public String damagecausing;

}
