/*
 * Maps one requested article of a stock lookup to and from an XML item element. The element holds
 * an optional item id, an article id and the wanted quantity.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The explicit XML type name must stay unique among the types bound in one JAXB context.
 */
@XmlType(name = "stockRequestItemXml-old")
@XmlRootElement(name = "item")
public class StockInformationRequestXml$StockRequestItemXml {
    @XmlElement(name = "item-id")
    public String itemId;

    @XmlElement(name = "article-id", required = true)
    public String articleId;

    @XmlElement(name = "stock-requested", required = true)
    public Integer stockRequested;
}
