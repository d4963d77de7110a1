/*
 * Maps one item of a stock-information answer. It holds the item id it answers, an optional
 * description and price, the stores holding stock, and an error flag with an optional message.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.DescriptionXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.MessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.PriceXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "stockResponseItemXml-old")
@XmlRootElement(name = "item")
public class StockInformationResponseXml$StockResponseItemXml {
    @XmlElement(name = "item-id", required = true)
    public String itemId;

    @XmlElement(name = "description")
    public DescriptionXml description;

    @XmlElement(name = "price")
    public PriceXml price;

    /**
     * Each store is written as its own store element, named by StoreXml's root annotation; an item
     * with no stores writes no store elements.
     */
    @XmlElementRef
    public List<StockInformationResponseXml$StoreXml> stores = new ArrayList<>();

    /**
     * This is a Boolean rather than a boolean, so a missing error element reads as null, not
     * false.
     */
    @XmlElement(name = "error")
    public Boolean error;

    @XmlElement
    public MessageXml message;
}
