/*
 * JAXB binding for the stock-information-response root element. It holds a dealer id and a
 * country, then a flat list of items. Each item carries its id, an optional description, a price
 * with a currency attribute, a divisor, a comment, per-store stock entries and an error flag.
 * Field access means JAXB reads and writes the fields directly, so the getters and setters serve
 * Java callers only. The list getters create their lists lazily and return the live field, which
 * is how callers fill the lists, since no list setters exist.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.connector.crypto.types.Scope;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the order in which dealer-id, country and the item elements are written. Its
 * entries must match the field names, so renaming a field without updating this list makes JAXB
 * context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dealerId",
    "country",
    "items"
})
@XmlRootElement(name = "stock-information-response")
public class StockInformationLc31ResponseXml extends DmsMessageLc31Xml {

    // Marked required for the schema, but a null value simply leaves the element out when
    // marshalled; nothing here rejects a missing element on unmarshalling.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(name = "country", required = true)
    protected String country;
    // Each repeated item element becomes one entry; there is no wrapper element around them.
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

    // Never returns null: the list is created on first access and the live field is returned, so
    // adding to it changes what is marshalled. An empty list writes no item elements.
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return this.items;
    }

    // Anonymous type (empty name), bound only as the content of an item element. Its child
    // elements are written in the propOrder sequence.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "itemId",
        "description",
        "price",
        "divisor",
        "comment",
        "store",
        "error"
    })
    public static class Item {

        @XmlElement(name = "item-id", required = true)
        protected String itemId;
        @XmlElement(name = "description")
        protected Description description;
        @XmlElement(name = "price")
        protected Price price;
        // The element text is read as a String and turned into an Integer by IntegerAdapter; an
        // absent element leaves the field null.
        @XmlElement(name = "divisor", type = String.class)
        @XmlJavaTypeAdapter(IntegerAdapter .class)
        @XmlSchemaType(name = "integer")
        protected Integer divisor;
        @XmlElement(name = "comment")
        protected String comment;
        // One entry per repeated store element, again without a wrapper.
        @XmlElement(name = "store")
        protected List<Store> store;
        // A Boolean rather than a boolean, so an absent element stays null and is distinct from
        // false.
        @XmlElement(name = "error")
        protected Boolean error;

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

        public String getComment() {
            return comment;
        }

        public void setComment(String value) {
            this.comment = value;
        }

        // Same lazy creation as the item list: the result is never null and is the live field.
        public List<Store> getStore() {
            if (store == null) {
                store = new ArrayList<Store>();
            }
            return this.store;
        }

        // May return null when the element was absent; unboxing the result directly in a condition
        // would then throw a NullPointerException.
        public Boolean isError() {
            return error;
        }

        public void setError(Boolean value) {
            this.error = value;
        }

        // The amount is the element's text and the currency is a required attribute, so a price is
        // written as one element whose text is the amount. The amount is converted through
        // FloatAdapter.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Price {

            @XmlValue
            @XmlJavaTypeAdapter(FloatAdapter .class)
            protected Float value;
            @XmlAttribute(name = "currency", required = true)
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

        // Identified by its id and type attributes; the stock, storage and shipping-on child
        // elements follow in that order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "stock",
            "storage",
            "shippingOn"
        })
        public static class Store {

            @XmlAttribute(name = "id", required = true)
            protected String id;
            @XmlAttribute(name = "type", required = true)
            protected Scope type;
            // Converted from the element text through IntegerAdapter like the divisor; null when
            // the element is absent.
            @XmlElement(name = "stock", type = String.class)
            @XmlJavaTypeAdapter(IntegerAdapter .class)
            @XmlSchemaType(name = "integer")
            protected Integer stock;
            @XmlElement(name = "storage")
            protected String storage;
            // Kept as raw text; no date conversion happens here.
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
