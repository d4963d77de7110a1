/*
 * Binds the order-list-result root element: an optional dealer-id, country and message, followed
 * by any number of order elements, each holding the summary fields of one order. The nested Order
 * is an anonymous type with header, customer, address and vehicle fields only. It lacks the
 * extensions, payments, items, currency and shipping data of the get-result order. Addresses use
 * wrapper elements with one line child per string, while the order list itself is unwrapped and
 * lazily created.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder places dealer-id, country and message before the repeated order elements, and each
 * name must match a field or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "order-list-result", propOrder = {
    "dealerId",
    "country",
    "message",
    "orders"
})
@XmlRootElement(name = "order-list-result")
public class OrderListResultRequestXml extends RequestXml {

    // Unlike the order-level identifiers in the get and retrieve messages, dealer-id and country
    // here are not marked required.
    @XmlElement(name = "dealer-id")
    protected String dealerId;

    @XmlElement(name = "country")
    protected String country;

    @XmlElement(name = "message")
    protected Message message;

    // Each list entry becomes one sibling order element directly under the root; there is no
    // wrapper, so an empty list and a null field marshal the same.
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

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message value) {
        this.message = value;
    }

    // Has no setter, so fill the list by adding to the returned live list. Null is replaced by an
    // empty ArrayList on the first call, so callers never see null.
    public List<Order> getOrders() {
        if (orders == null) {
            orders = new ArrayList<Order>();
        }
        return orders;
    }

    // Anonymous type scoped to order-list-result; its propOrder lists a subset of the get-result
    // order's children in the same relative order, ending at order-type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "orderId",
        "dmsOrderCategory",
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

        // order-id and editable are the only children marked required in this summary type.
        @XmlElement(name = "order-id", required = true)
        protected String orderId;

        @XmlElement(name = "dms-order-category")
        protected String dmsOrderCategory;

        @XmlElement(name = "creation-date")
        protected String creationDate;

        // Converted between text and Boolean by Adapter4; a missing element leaves the field null
        // rather than false.
        @XmlElement(name = "editable", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter4.class)
        protected Boolean editable;

        @XmlElement(name = "status")
        protected String status;

        @XmlElement(name = "brand")
        protected String brand;

        @XmlElement(name = "customer-number")
        protected String customerNumber;

        @XmlElement(name = "customer-ref")
        protected String customerRef;

        @XmlElement(name = "customer-name")
        protected String customerName;

        // Wrapped list of line strings; an empty list still writes an empty billing-address
        // element, while a null one writes none.
        @XmlElementWrapper(name = "billing-address")
        @XmlElement(name = "line")
        protected List<String> billingAddress;

        @XmlElementWrapper(name = "delivery-address")
        @XmlElement(name = "line")
        protected List<String> deliveryAddress;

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

        public String getDmsOrderCategory() {
            return dmsOrderCategory;
        }

        public void setDmsOrderCategory(String value) {
            this.dmsOrderCategory = value;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String value) {
            this.creationDate = value;
        }

        // Returns the Boolean wrapper, so callers must handle null before unboxing.
        public Boolean getEditable() {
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

        // Lazily creates and returns the live list; calling it on an order without billing lines
        // makes an empty wrapper appear on the next marshal.
        public List<String> getBillingAddress() {
            if (billingAddress == null) {
                billingAddress = new ArrayList<String>();
            }
            return billingAddress;
        }

        // Keeps the passed list by reference; null resets the property, so the next get starts a
        // new empty list.
        public void setBillingAddress(List<String> value) {
            this.billingAddress = value;
        }

        // Same lazy, live behaviour and wrapper effect as getBillingAddress.
        public List<String> getDeliveryAddress() {
            if (deliveryAddress == null) {
                deliveryAddress = new ArrayList<String>();
            }
            return deliveryAddress;
        }

        public void setDeliveryAddress(List<String> value) {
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
