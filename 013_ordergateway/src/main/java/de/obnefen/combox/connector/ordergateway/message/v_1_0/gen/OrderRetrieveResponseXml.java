package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.BrandAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Root element, so the class can be unmarshalled on its own; its only declared child is order,
 * which may be null and is then omitted.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "order-retrieve-response", propOrder = {
    "order"
})
@XmlRootElement(name = "order-retrieve-response")
public class OrderRetrieveResponseXml extends MessageBaseXml {

    @XmlElement(name = "order")
    protected Order order;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order value) {
        this.order = value;
    }

    // Anonymous type nested inside order-retrieve-response. Its propOrder places the addresses
    // after customer-comment and the three totals after the items, which differs from the
    // get-result order, where addresses follow customer-name.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "dealerId",
        "country",
        "orderId",
        "customerNumber",
        "customerName",
        "customerRef",
        "voucherId",
        "brand",
        "vin",
        "licensePlate",
        "mileage",
        "useRetailPrice",
        "orderSourceSystem",
        "orderType",
        "shippingType",
        "desiredShippingOn",
        "currency",
        "editor",
        "executer",
        "customerComment",
        "billingAddress",
        "deliveryAddress",
        "extensions",
        "payments",
        "items",
        "totalArticle",
        "totalLabour",
        "totalAll"
    })
    public static class Order {

        // dealer-id, country, order-id and brand are marked required for the schema; JAXB does not
        // enforce this when writing.
        @XmlElement(name = "dealer-id", required = true)
        protected String dealerId;

        @XmlElement(name = "country", required = true)
        protected String country;

        @XmlElement(name = "order-id", required = true)
        protected String orderId;

        @XmlElement(name = "customer-number")
        protected String customerNumber;

        @XmlElement(name = "customer-name")
        protected String customerName;

        @XmlElement(name = "customer-ref")
        protected String customerRef;

        @XmlElement(name = "voucher-id")
        protected String voucherId;

        // Text on the wire, turned into the Brand type by BrandAdapter from the support package;
        // the conversion rules live in that adapter.
        @XmlElement(name = "brand", required = true)
        @XmlJavaTypeAdapter(BrandAdapter.class)
        protected Brand brand;

        @XmlElement(name = "vin")
        protected String vin;

        @XmlElement(name = "license-plate")
        protected String licensePlate;

        @XmlElement(name = "mileage")
        protected Mileage mileage;

        // Optional flag read as text through Adapter4; an absent element means null, not false.
        @XmlElement(name = "use-retail-price", type = String.class)
        @XmlJavaTypeAdapter(Adapter4.class)
        protected Boolean useRetailPrice;

        @XmlElement(name = "order-source-system")
        protected String orderSourceSystem;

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

        // A single Address element here, not a wrapper of line strings as in the other order
        // messages.
        @XmlElement(name = "billing-address")
        protected Address billingAddress;

        @XmlElement(name = "delivery-address")
        protected Address deliveryAddress;

        // These three lists are unwrapped: each entry is a sibling element, written in the order
        // extension, payment, item, and nothing is written for an empty list.
        @XmlElement(name = "extension")
        protected List<Extension> extensions;

        @XmlElement(name = "payment")
        protected List<Payment> payments;

        // Items are RetrieveItem entries, a different type from the GetItem entries of
        // order-get-result.
        @XmlElement(name = "item")
        protected List<RetrieveItem> items;

        // The three Totals blocks close the order and share one type, told apart only by element
        // name.
        @XmlElement(name = "total-article")
        protected Totals totalArticle;

        @XmlElement(name = "total-labour")
        protected Totals totalLabour;

        @XmlElement(name = "total-all")
        protected Totals totalAll;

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

        public String getCustomerNumber() {
            return customerNumber;
        }

        public void setCustomerNumber(String value) {
            this.customerNumber = value;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String value) {
            this.customerName = value;
        }

        public String getCustomerRef() {
            return customerRef;
        }

        public void setCustomerRef(String value) {
            this.customerRef = value;
        }

        public String getVoucherId() {
            return voucherId;
        }

        public void setVoucherId(String value) {
            this.voucherId = value;
        }

        // Returns the adapted Brand, or null if the element was absent and nothing was set.
        public Brand getBrand() {
            return brand;
        }

        public void setBrand(Brand value) {
            this.brand = value;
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

        public Mileage getMileage() {
            return mileage;
        }

        public void setMileage(Mileage value) {
            this.mileage = value;
        }

        // Returns the nullable Boolean, so check for null before unboxing. With field access JAXB
        // binds useRetailPrice directly, so the form of this accessor does not affect marshalling.
        public Boolean isUseRetailPrice() {
            return useRetailPrice;
        }

        public void setUseRetailPrice(Boolean value) {
            this.useRetailPrice = value;
        }

        public String getOrderSourceSystem() {
            return orderSourceSystem;
        }

        public void setOrderSourceSystem(String value) {
            this.orderSourceSystem = value;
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

        // Returns the stored Address reference itself, so changes made through it affect this
        // order.
        public Address getBillingAddress() {
            return billingAddress;
        }

        public void setBillingAddress(Address value) {
            this.billingAddress = value;
        }

        public Address getDeliveryAddress() {
            return deliveryAddress;
        }

        public void setDeliveryAddress(Address value) {
            this.deliveryAddress = value;
        }

        // Extensions, payments and items have no setter, so change them by mutating the returned
        // list. The first call swaps null for an empty ArrayList, so the result is never null and
        // repeated calls share one instance.
        public List<Extension> getExtensions() {
            if (extensions == null) {
                extensions = new ArrayList<Extension>();
            }
            return extensions;
        }

        // Lazy, live list; an empty one marshals to no payment elements.
        public List<Payment> getPayments() {
            if (payments == null) {
                payments = new ArrayList<Payment>();
            }
            return payments;
        }

        // Lazy, live list of RetrieveItem entries, filled in document order when unmarshalled.
        public List<RetrieveItem> getItems() {
            if (items == null) {
                items = new ArrayList<RetrieveItem>();
            }
            return items;
        }

        // Null when total-article was absent; no total is computed from the items here.
        public Totals getTotalArticle() {
            return totalArticle;
        }

        public void setTotalArticle(Totals value) {
            this.totalArticle = value;
        }

        public Totals getTotalLabour() {
            return totalLabour;
        }

        public void setTotalLabour(Totals value) {
            this.totalLabour = value;
        }

        // Returns whatever total-all carried; this class does not derive it from the article and
        // labour totals.
        public Totals getTotalAll() {
            return totalAll;
        }

        public void setTotalAll(Totals value) {
            this.totalAll = value;
        }
    }
}
