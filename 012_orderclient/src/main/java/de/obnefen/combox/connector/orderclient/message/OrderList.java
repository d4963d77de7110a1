/*
 * Maps an order-list document to a list of order references, each carrying an id and an optional
 * processed flag.
 */
package de.obnefen.combox.connector.orderclient.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-list")
public class OrderList {
    @XmlElementRef
    public List<OrderReference> orders = new ArrayList<OrderReference>();

    @XmlRootElement(name = "order")
    public static class OrderReference {
        @XmlAttribute(name = "id")
        public String orderId;

        /**
         * A Boolean rather than boolean lets an absent attribute stay null, which is distinct from
         * an explicit false.
         */
        @XmlAttribute(required = false)
        public Boolean processed;
    }
}
