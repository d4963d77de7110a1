/*
 * Holds the root stock-information-response, built on the shared service message base. It carries
 * an optional overall message and one item entry per answered article.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.MessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stock-information-response")
public class StockInformationResponseXml extends ServiceMessageXml {
    @XmlElement
    public MessageXml message;

    /**
     * Entries are written as bare repeated item elements named by the item class's root
     * annotation. The list starts empty, so an answer with no items marshals no item elements.
     */
    @XmlElementRef
    public List<StockInformationResponseXml$StockResponseItemXml> stockItems = new ArrayList<>();
}
