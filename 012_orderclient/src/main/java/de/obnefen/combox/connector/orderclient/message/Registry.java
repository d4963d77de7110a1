/*
 * Factory methods tell JAXB which root types belong to this package when the context is built from
 * Registry.
 */
package de.obnefen.combox.connector.orderclient.message;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class Registry {
    public OrderClientConfig createOrderClientConfig() {
        return new OrderClientConfig();
    }

    public OrderList createOrderList() {
        return new OrderList();
    }
}
