/*
 * Binds the root element order-list-response: a dealer id and country, followed by zero or more
 * order elements, each unmarshalled into the nested Order class. Order summarises one order with
 * the same core elements as OrderGetLc31ResponseXml: ids, date, status, customer, addresses and
 * vehicle data. It has no shipping, currency, editor, extension, payment or item details. The
 * orders list is created lazily and shared through its getter.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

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
    "orders"
})
@XmlRootElement(name = "order-list-response")
public class OrderListLc31ResponseXml extends DmsMessageLc31Xml {

    // Dealer id and country appear once at the root and are not repeated inside each order.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(name = "country", required = true)
    protected String country;
    // Each repeated order element under the root maps to one list entry, in document order. No
    // wrapper element surrounds them.
    @XmlElement(name = "order")
    protected List<Order> orders;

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

    // Creates an empty list on the first call when none was parsed or set, then returns that live
    // list. With no setter, callers add Order objects to it directly. An empty list marshals to no
    // order elements at all.
    public List<Order> getOrders() {
        if (orders == null) {
            orders = new ArrayList<Order>();
        }
        return this.orders;
    }

    // An anonymous XML type, so Order exists only inside this response. It is bound by field
    // access in the propOrder sequence, and any new field needs a matching propOrder entry.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "orderId",
        "creationDate",
        "editable",
        "status",
        "brand",
        "customerNumber",
        "customerRef",
        "customerName",
        "billingAddress",
        "deliveryAddress",
        "vin",
        "licensePlate",
        "vehicleRegistration",
        "mileage",
        "orderType"
    })
    public static class Order {

        // The required markers here only shape a schema. A parsed order that lacks these elements
        // keeps the fields null.
        @XmlElement(name = "order-id", required = true)
        protected String orderId;
        @XmlElement(name = "creation-date", required = true)
        protected String creationDate;
        // A Boolean, so an order without an editable element yields null, and unboxing it directly
        // would throw.
        @XmlElement(name = "editable", required = true)
        protected Boolean editable;
        @XmlElement(name = "status")
        protected String status;
        // A raw String, as in the order-get response, not the Brand type used by the list request.
        @XmlElement(name = "brand", required = true)
        protected String brand;
        @XmlElement(name = "customer-number")
        protected String customerNumber;
        @XmlElement(name = "customer-ref")
        protected String customerRef;
        @XmlElement(name = "customer-name")
        protected String customerName;
        // Uses AddressLines, as the order-get response does, rather than the structured Address.
        @XmlElement(name = "billing-address")
        protected AddressLines billingAddress;
        @XmlElement(name = "delivery-address")
        protected AddressLines deliveryAddress;
        @XmlElement(name = "vin")
        protected String vin;
        @XmlElement(name = "license-plate")
        protected String licensePlate;
        @XmlElement(name = "vehicle-registration")
        protected String vehicleRegistration;
        @XmlElement(name = "mileage")
        protected Mileage mileage;
        @XmlElement(name = "order-type")
        protected OrderType orderType;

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

        // The is-prefix getter returns Boolean, not boolean, so callers must allow for null.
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

        public String getVehicleRegistration() {
            return vehicleRegistration;
        }

        public void setVehicleRegistration(String value) {
            this.vehicleRegistration = value;
        }

        public Mileage getMileage() {
            return mileage;
        }

        public void setMileage(Mileage value) {
            this.mileage = value;
        }

        public OrderType getOrderType() {
            return orderType;
        }

        public void setOrderType(OrderType value) {
            this.orderType = value;
        }
    }
}
