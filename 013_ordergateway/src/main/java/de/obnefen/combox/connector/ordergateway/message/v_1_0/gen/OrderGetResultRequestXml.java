/*
 * Binds the order-get-result root element, which carries an optional message and one full order
 * with header data, addresses, vehicle data, extensions, payments and items. The nested Order is
 * an anonymous XML type used only inside this element. It is a separate class from the Order types
 * nested in the list and retrieve messages, even though they share a name. Addresses are lists of
 * line strings inside a wrapper element, while extensions, payments and items repeat as sibling
 * elements. Fields are bound directly, and list properties are created lazily on first get and
 * returned live.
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
 * XmlRootElement lets a JAXB context marshal or unmarshal this class as a whole document; message
 * is written before order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "order-get-result", propOrder = {
    "message",
    "order"
})
@XmlRootElement(name = "order-get-result")
public class OrderGetResultRequestXml extends RequestXml {

    // Both children are optional, and a null field leaves its element out.
    @XmlElement(name = "message")
    protected Message message;

    @XmlElement(name = "order")
    protected Order order;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message value) {
        this.message = value;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order value) {
        this.order = value;
    }

    // The empty type name makes this an anonymous complex type, so the schema nests it inside the
    // order element instead of naming it; propOrder fixes the child sequence from dealer-id
    // through item.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "dealerId",
        "country",
        "orderId",
        "dmsOrderCategory",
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
        "vehicleRegistration",
        "mileage",
        "orderType",
        "shippingType",
        "desiredShippingOn",
        "currency",
        "editor",
        "executer",
        "customerComment",
        "extensions",
        "payments",
        "items"
    })
    public static class Order {

        // dealer-id, country and order-id are marked required, which is recorded in the schema
        // model only; JAXB neither fills nor checks them when marshalling.
        @XmlElement(name = "dealer-id", required = true)
        protected String dealerId;

        @XmlElement(name = "country", required = true)
        protected String country;

        @XmlElement(name = "order-id", required = true)
        protected String orderId;

        @XmlElement(name = "dms-order-category")
        protected String dmsOrderCategory;

        @XmlElement(name = "creation-date")
        protected String creationDate;

        // Carried as text and turned into a Boolean by Adapter4; also marked required.
        @XmlElement(name = "editable", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter4.class)
        protected Boolean editable;

        @XmlElement(name = "status")
        protected String status;

        @XmlElement(name = "brand")
        protected String brand;

        @XmlElement(name = "voucher-id")
        protected String voucherId;

        @XmlElement(name = "customer-number")
        protected String customerNumber;

        @XmlElement(name = "customer-ref")
        protected String customerRef;

        @XmlElement(name = "customer-name")
        protected String customerName;

        // Wrapped list: a billing-address element encloses one line element per string. JAXB
        // writes an empty wrapper for an empty list and leaves the wrapper out for null, so
        // calling the getter before marshalling changes the output.
        @XmlElementWrapper(name = "billing-address")
        @XmlElement(name = "line")
        protected List<String> billingAddress;

        // Same wrapped-line layout as billingAddress.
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

        @XmlElement(name = "shipping-type")
        protected String shippingType;

        @XmlElement(name = "desired-shipping-on")
        protected String desiredShippingOn;

        @XmlElement(name = "currency")
        protected String currency;

        @XmlElement(name = "editor")
        protected String editor;

        @XmlElement(name = "executer")
        protected String executer;

        @XmlElement(name = "customer-comment")
        protected String customerComment;

        // The three lists below have no wrapper, so each entry is its own sibling element and an
        // empty list writes nothing; they are written in the order extension, payment, item.
        @XmlElement(name = "extension")
        protected List<Extension> extensions;

        @XmlElement(name = "payment")
        protected List<Payment> payments;

        // Items are GetItem entries, unlike the RetrieveItem entries of the retrieve response.
        @XmlElement(name = "item")
        protected List<GetItem> items;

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

        // Returns the Boolean wrapper, which stays null when the element was absent, so check for
        // null before unboxing.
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

        // Lazily replaces null with an empty list and returns it live, so adding lines through the
        // result changes this order. Because the wrapper is kept for an empty list, this call
        // alone makes an empty billing-address element appear when marshalled.
        public List<String> getBillingAddress() {
            if (billingAddress == null) {
                billingAddress = new ArrayList<String>();
            }
            return billingAddress;
        }

        // Stores the caller's list itself, so later changes to that list show through this object;
        // passing null makes the next get create a fresh empty list.
        public void setBillingAddress(List<String> value) {
            this.billingAddress = value;
        }

        // Same lazy creation as getBillingAddress, with the same effect on the wrapper element.
        public List<String> getDeliveryAddress() {
            if (deliveryAddress == null) {
                deliveryAddress = new ArrayList<String>();
            }
            return deliveryAddress;
        }

        // Keeps the given list reference, as setBillingAddress does.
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

        public String getShippingType() {
            return shippingType;
        }

        public void setShippingType(String value) {
            this.shippingType = value;
        }

        public String getDesiredShippingOn() {
            return desiredShippingOn;
        }

        public void setDesiredShippingOn(String value) {
            this.desiredShippingOn = value;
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

        public String getExecuter() {
            return executer;
        }

        public void setExecuter(String value) {
            this.executer = value;
        }

        public String getCustomerComment() {
            return customerComment;
        }

        public void setCustomerComment(String value) {
            this.customerComment = value;
        }

        // Extensions, payments and items have getters only, so change them by mutating the
        // returned list. Null becomes an empty list on the first call, and the same instance is
        // returned afterwards.
        public List<Extension> getExtensions() {
            if (extensions == null) {
                extensions = new ArrayList<Extension>();
            }
            return extensions;
        }

        // Lazy, live list; because payment is unwrapped, calling this on an order with no payments
        // leaves the marshalled XML unchanged.
        public List<Payment> getPayments() {
            if (payments == null) {
                payments = new ArrayList<Payment>();
            }
            return payments;
        }

        // Lazy, live list of GetItem entries, filled in document order when unmarshalled.
        public List<GetItem> getItems() {
            if (items == null) {
                items = new ArrayList<GetItem>();
            }
            return items;
        }
    }
}
