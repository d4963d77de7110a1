/*
 * Maps the root element order-list, a request sent for a dealer-id and country, with brand also
 * declared required and the other elements optional. Setting customer-number, order-id,
 * customer-name, vin or license-plate adds that element, and a null one is left out of the XML.
 * JAXB writes the elements in propOrder's sequence, which places brand between customer-number and
 * order-id.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.BrandAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dealerId",
    "country",
    "customerNumber",
    "brand",
    "orderId",
    "customerName",
    "vin",
    "licensePlate"
})
@XmlRootElement(name = "order-list")
public class OrderListRequestXml extends DmsMessageXml {

    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(name = "country", required = true)
    protected String country;
    @XmlElement(name = "customer-number")
    protected String customerNumber;
    // brand is written as plain text through BrandAdapter, and XmlSchemaType declares it a string
    // in the derived schema, so the Brand object itself never appears in the XML. On unmarshal,
    // the same adapter turns the text back into a Brand.
    @XmlElement(name = "brand", required = true)
    @XmlSchemaType(name = "string")
    @XmlJavaTypeAdapter(BrandAdapter.class)
    protected Brand brand;
    @XmlElement(name = "order-id")
    protected String orderId;
    @XmlElement(name = "customer-name")
    protected String customerName;
    @XmlElement(name = "vin")
    protected String vin;
    @XmlElement(name = "license-plate")
    protected String licensePlate;

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String value) {
        this.dealerId = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String value) {
        this.customerNumber = value;
    }

    public Brand getBrand() {
        return brand;
    }

    // Does no check: a null brand writes no brand element, even though brand is declared required.
    public void setBrand(Brand value) {
        this.brand = value;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String value) {
        this.orderId = value;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String value) {
        this.customerName = value;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String value) {
        this.vin = value;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String value) {
        this.licensePlate = value;
    }
}
