/*
 * Receives the DATA part of a GetOrder response: one ORDER element followed by its ORDER_ITEM
 * elements. Fields have no initializers, so each holds only what unmarshalling sets.
 */
package de.obnefen.combox.connector.dmsvw.message.response.getorder;

import de.obnefen.combox.connector.dmsvw.message.OrderItemType;
import de.obnefen.combox.connector.dmsvw.message.OrderType;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", propOrder = {
    "order",
    "orderitem"
})
public class DataType {

    @XmlElement(name = "ORDER", required = true)
    public OrderType order;

    // There is no initializer here, so callers should allow for null when the response has no
    // ORDER_ITEM before they iterate.
    @XmlElement(name = "ORDER_ITEM", required = false)
    public List<OrderItemType> orderitem;

}
