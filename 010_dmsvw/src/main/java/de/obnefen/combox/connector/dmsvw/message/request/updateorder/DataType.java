/*
 * Carries the order lines sent by UpdateOrder. The list becomes repeated ORDER_ITEM elements
 * directly inside DATA, with no extra wrapper element.
 */
package de.obnefen.combox.connector.dmsvw.message.request.updateorder;

import de.obnefen.combox.connector.dmsvw.message.OrderItemType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", propOrder = {
    "orderitem"
})
public class DataType {

    // Each OrderItemType becomes one ORDER_ITEM, in list order. An empty list writes an empty DATA
    // element.
    @XmlElement(name = "ORDER_ITEM")
    public List<OrderItemType> orderitem = new ArrayList<>();

}
