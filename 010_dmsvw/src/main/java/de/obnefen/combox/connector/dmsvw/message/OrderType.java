/*
 * JAXB binding for an order header. The order number, type, two status fields, date, optional
 * advisor and schedule code, parts share, the required customer reference and an optional vehicle
 * reference are written in propOrder sequence. Country, brand, dealer, region and order id come
 * from attributes. getStatus merges the two status fields into one string.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrderType", propOrder = {
        "orderno",
        "ordertype",
        "orderstatus",
        "status",
        "date",
        "serviceadvisor",
        "schedulecode",
        "partsshare",
        "customerref",
        "vehicleref"
})
public class OrderType {

    @XmlElement(name = "ORDER_NO", required = true)
    public String orderno;
    @XmlElement(name = "ORDER_TYPE", required = true)
    public OrderTypeType ordertype;
    @XmlElement(name = "ORDER_STATUS", required = true)
    public String orderstatus;
    @XmlElement(name = "STATUS", required = true)
    public String status;
    @XmlElement(name = "DATE", required = true)
    public String date;
    @XmlElement(name = "SERVICE_ADVISOR", required = false)
    public String serviceadvisor;
    @XmlElement(name = "SCHEDULE_CODE", required = false)
    public String schedulecode;
    @XmlElement(name = "PARTS_SHARE")
    public String partsshare;
    @XmlElement(name = "CUSTOMER_REF", required = true)
    public CustomerRefType customerref;
    @XmlElement(name = "VEHICLE_REF", required = false)
    public VehicleRefType vehicleref;

    @XmlAttribute(name = "COUNTRY_CODE")
    public String countrycode;
    @XmlAttribute(name = "BRAND_ID")
    public String brandid;
    @XmlAttribute(name = "DEALER")
    public String dealer;
    @XmlAttribute(name = "REGION")
    public String region;
    @XmlAttribute(name = "OID")
    public String oid;

    // Concatenates orderstatus and then status, and skips whichever is null, empty or whitespace
    // only. For example, "A" and "B" give "AB", "A" and " " give "A", and two blanks give "".
    public String getStatus() {
        // Starts from an empty string, so the method never returns null even when both fields are
        // missing.
        String aktuellerStatus = "";

        if (StringUtils.isNotBlank(orderstatus)) {
            aktuellerStatus += orderstatus;
        }
        if (StringUtils.isNotBlank(status)) {
            aktuellerStatus += status;
        }

        return aktuellerStatus;
    }

}
