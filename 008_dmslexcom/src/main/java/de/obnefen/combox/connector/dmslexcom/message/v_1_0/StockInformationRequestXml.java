/*
 * Maps the stock-information request, which lists the articles whose stock is asked for under one
 * dealer, customer and brand. Each entry is a StockRequestItemXml written as a repeated item
 * element.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stock-information")
public class StockInformationRequestXml extends DMSMessageXml {

    @XmlElement(name = "dealer-id", required = true)
    public String dealerId;
    @XmlElement(name = "customer-number", required = true)
    public String customerNumber;
    @XmlElement(name = "customer-contract")
    public String customerContract;
    @XmlElement(required = true)
    public String brand;
    /**
     * Items sit directly under stock-information with no wrapper element, named by the item
     * class's root element.
     */
    @XmlElementRef
    public List<StockRequestItemXml> stockItems = new ArrayList<>();

    @XmlRootElement(name = "item")
    public static class StockRequestItemXml {

        @XmlElement(name = "item-id", required = true)
        public String itemId;
        @XmlElement(name = "article-id", required = true)
        public String articleId;
        /**
         * A boxed Integer, so it is null when the element is absent.
         */
        @XmlElement(name = "stock-requested", required = true)
        public Integer stockRequested;

    }

}
