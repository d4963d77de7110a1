/*
 * Maps the stock-information-result message onto XML: required dealer and country, an optional
 * message, an optional settings block with three flags, and repeated item elements. Each item
 * carries its id, description, a price with a currency attribute, a divisor, per-store stock
 * entries, an error flag and its own message. It extends RequestXml, so the routing attributes are
 * on the same root element. The nested classes exist only as parts of this message and have no
 * root of their own. Numbers and flags pass through the adapters as text, and every list uses the
 * same lazy getter pattern.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.connector.crypto.types.Scope;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stock-information-result", propOrder = {
    "dealerId",
    "country",
    "message",
    "noraSettings",
    "items"
})
@XmlRootElement(name = "stock-information-result")
public class StockInformationResultRequestXml extends RequestXml {

    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;

    @XmlElement(name = "country", required = true)
    protected String country;

    @XmlElement(name = "message")
    protected Message message;

    // The Java field is noraSettings but the XML element is settings, so a search in the XML will
    // not find the field name.
    @XmlElement(name = "settings")
    protected NoraSettings noraSettings;

    // Items are written one item element each, directly under the root.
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

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message value) {
        this.message = value;
    }

    public NoraSettings getNoraSettings() {
        return noraSettings;
    }

    public void setNoraSettings(NoraSettings value) {
        this.noraSettings = value;
    }

    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return items;
    }

    // Each of the three flags is a nullable Boolean written through Adapter4, so a flag left null
    // is omitted rather than written as false.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "fakeAvailability",
        "showStock",
        "showPrice"
    })
    public static class NoraSettings {

        @XmlElement(name = "fake-availability", type = String.class)
        @XmlJavaTypeAdapter(Adapter4.class)
        protected Boolean fakeAvailability;

        @XmlElement(name = "show-stock", type = String.class)
        @XmlJavaTypeAdapter(Adapter4.class)
        protected Boolean showStock;

        @XmlElement(name = "show-price", type = String.class)
        @XmlJavaTypeAdapter(Adapter4.class)
        protected Boolean showPrice;

        public Boolean getFakeAvailability() {
            return fakeAvailability;
        }

        public void setFakeAvailability(Boolean value) {
            this.fakeAvailability = value;
        }

        public Boolean getShowStock() {
            return showStock;
        }

        public void setShowStock(Boolean value) {
            this.showStock = value;
        }

        public Boolean getShowPrice() {
            return showPrice;
        }

        public void setShowPrice(Boolean value) {
            this.showPrice = value;
        }
    }

    // One stock result per requested item. Item-id is the only element marked required, and the
    // error flag and message here are separate from the message on the root.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "itemId",
        "description",
        "price",
        "divisor",
        "store",
        "error",
        "message"
    })
    public static class Item {

        @XmlElement(name = "item-id", required = true)
        protected String itemId;

        @XmlElement(name = "description")
        protected Description description;

        @XmlElement(name = "price")
        protected Price price;

        // The divisor is an Integer in text form via Adapter2 and is optional.
        @XmlElement(name = "divisor", type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        protected Integer divisor;

        // A store list per item; each Store becomes a store element under its item.
        @XmlElement(name = "store")
        protected List<Store> store;

        @XmlElement(name = "error", type = String.class)
        @XmlJavaTypeAdapter(Adapter4.class)
        protected Boolean error;

        @XmlElement(name = "message")
        protected Message message;

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String value) {
            this.itemId = value;
        }

        public Description getDescription() {
            return description;
        }

        public void setDescription(Description value) {
            this.description = value;
        }

        public Price getPrice() {
            return price;
        }

        public void setPrice(Price value) {
            this.price = value;
        }

        public Integer getDivisor() {
            return divisor;
        }

        public void setDivisor(Integer value) {
            this.divisor = value;
        }

        // Lazily created like the other lists, so callers append stores to the returned list.
        public List<Store> getStore() {
            if (store == null) {
                store = new ArrayList<Store>();
            }
            return store;
        }

        public Boolean getError() {
            return error;
        }

        public void setError(Boolean value) {
            this.error = value;
        }

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message value) {
            this.message = value;
        }

        // Price is one element whose text is the Float value via Adapter3 and whose currency is an
        // attribute, so both must be set to write a price with its currency.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Price {

            @XmlValue
            @XmlJavaTypeAdapter(Adapter3.class)
            protected Float value;

            @XmlAttribute(name = "currency")
            protected String currency;

            public Float getValue() {
                return value;
            }

            public void setValue(Float value) {
                this.value = value;
            }

            public String getCurrency() {
                return currency;
            }

            public void setCurrency(String value) {
                this.currency = value;
            }
        }

        // One stock entry per store. Only id is marked required, and the other fields are omitted
        // when null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "id",
            "type",
            "stock",
            "available",
            "storage",
            "shippingOn"
        })
        public static class Store {

            @XmlElement(name = "id", required = true)
            protected String id;

            // The Scope value is written as the type element, using Scope's own JAXB mapping.
            @XmlElement(name = "type")
            protected Scope type;

            // Stock count and the available flag are independent fields, and nothing here derives
            // one from the other.
            @XmlElement(name = "stock", type = String.class)
            @XmlJavaTypeAdapter(Adapter2.class)
            protected Integer stock;

            @XmlElement(name = "available", type = String.class)
            @XmlJavaTypeAdapter(Adapter4.class)
            protected Boolean available;

            @XmlElement(name = "storage")
            protected String storage;

            @XmlElement(name = "shipping-on")
            protected String shippingOn;

            public String getId() {
                return id;
            }

            public void setId(String value) {
                this.id = value;
            }

            public Scope getType() {
                return type;
            }

            public void setType(Scope value) {
                this.type = value;
            }

            public Integer getStock() {
                return stock;
            }

            public void setStock(Integer value) {
                this.stock = value;
            }

            public Boolean getAvailable() {
                return available;
            }

            public void setAvailable(Boolean value) {
                this.available = value;
            }

            public String getStorage() {
                return storage;
            }

            public void setStorage(String value) {
                this.storage = value;
            }

            public String getShippingOn() {
                return shippingOn;
            }

            public void setShippingOn(String value) {
                this.shippingOn = value;
            }
        }
    }
}
