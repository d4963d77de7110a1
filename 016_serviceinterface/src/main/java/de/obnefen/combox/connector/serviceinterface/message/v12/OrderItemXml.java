/*
 * Maps one item element of an order-submit request: an item-type plus optional article-data and
 * labour-data children, with nothing here tying the type to which child is present.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.connector.crypto.types.ItemCategory;

import javax.xml.bind.annotation.XmlElement;

/**
 * Item of the order.
 *
 */
public class OrderItemXml  {
	
	@XmlElement(name="item-id", required = true)
	public String itemId;
	
	@XmlElement(name="item-type", required = true)
	public ItemCategory itemType;
	
	@XmlElement(name="article-data")
	public OrderItemArticleDataXml articleData;
	
	@XmlElement(name="labour-data")
	public OrderItemLabourDataXml labourData;
}
