/*
 * Maps the root element order-get-response. Its first three elements repeat the dealer-id, country
 * and order-id of order-get, followed by the order's header data, two addresses and its items.
 * JAXB fills the fields directly through field access and writes them in propOrder's sequence; a
 * field added without a propOrder entry makes JAXB reject the class. Elements marked required are
 * only declared so for the schema: unmarshalling leaves a missing element's field null, so callers
 * must check for null even on dealer-id or order-id. Items have no setter; the list returned by
 * getItems is the live store and is created empty on first use.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dealerId",
    "country",
    "orderId",
    "creationDate",
    "editable",
    "status",
    "brand",
    "voucherId",
    "customerNumber",
    "customerRef",
    "customerName",
    "billingAddress",
    "deliveryAddress",
    "vin",
    "licensePlate",
    "orderType",
    "shippingType",
    "currency",
    "editor",
    "customerComment",
    "items"
})
@XmlRootElement(name = "order-get-response")
public class OrderGetResponseXml extends DmsMessageXml {

    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(name = "country", required = true)
    protected String country;
    @XmlElement(name = "order-id", required = true)
    protected String orderId;
    // The creation date stays the raw element text. No date type or adapter is applied, so parsing
    // and any format check are left to the caller.
    @XmlElement(name = "creation-date", required = true)
    protected String creationDate;
    // Declared required, yet this Boolean is null when the element is missing. Element text true
    // or 1 gives TRUE, and false or 0 gives FALSE.
    @XmlElement(name = "editable", required = true)
    protected Boolean editable;
    @XmlElement(name = "status")
    protected String status;
    @XmlElement(name = "brand", required = true)
    protected String brand;
    @XmlElement(name = "voucher-id")
    protected String voucherId;
    @XmlElement(name = "customer-number")
    protected String customerNumber;
    @XmlElement(name = "customer-ref")
    protected String customerRef;
    @XmlElement(name = "customer-name")
    protected String customerName;
    // Both addresses use AddressLines, not the structured Address type, and each is null when its
    // element is absent.
    @XmlElement(name = "billing-address")
    protected AddressLines billingAddress;
    @XmlElement(name = "delivery-address")
    protected AddressLines deliveryAddress;
    @XmlElement(name = "vin")
    protected String vin;
    @XmlElement(name = "license-plate")
    protected String licensePlate;
    @XmlElement(name = "order-type")
    protected OrderType orderType;
    @XmlElement(name = "shipping-type")
    protected String shippingType;
    @XmlElement(name = "currency")
    protected String currency;
    @XmlElement(name = "editor")
    protected String editor;
    @XmlElement(name = "customer-comment")
    protected String customerComment;
    // Each item element directly under the root becomes one list entry, in document order. There
    // is no wrapping element, and an order with no items leaves this field null until getItems is
    // called.
    @XmlElement(name = "item")
    protected List<Item> items;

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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String value) {
        this.orderId = value;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String value) {
        this.creationDate = value;
    }

    // Returns the Boolean itself, so a caller that unboxes it, for example in an if test, throws
    // NullPointerException when editable was absent.
    public Boolean isEditable() {
        return editable;
    }

    public void setEditable(Boolean value) {
        this.editable = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String value) {
        this.brand = value;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String value) {
        this.voucherId = value;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String value) {
        this.customerNumber = value;
    }

    public String getCustomerRef() {
        return customerRef;
    }

    public void setCustomerRef(String value) {
        this.customerRef = value;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String value) {
        this.customerName = value;
    }

    public AddressLines getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(AddressLines value) {
        this.billingAddress = value;
    }

    public AddressLines getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(AddressLines value) {
        this.deliveryAddress = value;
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

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType value) {
        this.orderType = value;
    }

    public String getShippingType() {
        return shippingType;
    }

    public void setShippingType(String value) {
        this.shippingType = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String value) {
        this.currency = value;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String value) {
        this.editor = value;
    }

    public String getCustomerComment() {
        return customerComment;
    }

    public void setCustomerComment(String value) {
        this.customerComment = value;
    }

    // Creates and stores an empty list on the first call, so it never returns null. Entries added
    // through the returned list are what JAXB writes when marshalling.
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return this.items;
    }
}
