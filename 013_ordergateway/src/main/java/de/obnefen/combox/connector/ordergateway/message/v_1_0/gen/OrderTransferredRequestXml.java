/*
 * Maps the order-transferred message onto XML with JAXB. The message carries dealer, country and
 * order ids, an optional DMS order id and category, a status, an optional message and any number
 * of item elements, each holding an id and an accepted flag. It extends RequestXml, so the app-id,
 * auth-token and request-id attributes sit on the same order-transferred root element. Field
 * access lets JAXB read and write the fields directly, and propOrder fixes the order in which
 * child elements are written.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "order-transferred", propOrder = {
    "dealerId",
    "country",
    "orderId",
    "dmsOrderId",
    "dmsOrderCategory",
    "status",
    "message",
    "items"
})
@XmlRootElement(name = "order-transferred")
public class OrderTransferredRequestXml extends RequestXml {

    // required = true marks the element as mandatory in the mapping only; no setter here checks
    // for null.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;

    @XmlElement(name = "country", required = true)
    protected String country;

    @XmlElement(name = "order-id", required = true)
    protected String orderId;

    // The DMS order id and category are optional, and a null value leaves the element out of the
    // output.
    @XmlElement(name = "dms-order-id")
    protected String dmsOrderId;

    @XmlElement(name = "dms-order-category")
    protected String dmsOrderCategory;

    @XmlElement(name = "status", required = true)
    protected String status;

    @XmlElement(name = "message")
    protected Message message;

    // Each Item is written as its own item element directly under the root, with no wrapping
    // element, so an empty list writes no item at all.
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

    public String getDmsOrderId() {
        return dmsOrderId;
    }

    public void setDmsOrderId(String value) {
        this.dmsOrderId = value;
    }

    public String getDmsOrderCategory() {
        return dmsOrderCategory;
    }

    public void setDmsOrderCategory(String value) {
        this.dmsOrderCategory = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message value) {
        this.message = value;
    }

    // There is no setter. Callers add to the live list returned here, which is created empty on
    // the first call so the getter never returns null. The field itself stays null until that call
    // or until unmarshalling fills it.
    public List<Item> getItems() {
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return items;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "id",
        "accepted"
    })
    public static class Item {

        @XmlElement(name = "id", required = true)
        protected String id;

        // The flag travels as element text converted through Adapter4, and a null Boolean leaves
        // the accepted element out.
        @XmlElement(name = "accepted", type = String.class)
        @XmlJavaTypeAdapter(Adapter4.class)
        protected Boolean accepted;

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        public Boolean getAccepted() {
            return accepted;
        }

        public void setAccepted(Boolean value) {
            this.accepted = value;
        }
    }
}
