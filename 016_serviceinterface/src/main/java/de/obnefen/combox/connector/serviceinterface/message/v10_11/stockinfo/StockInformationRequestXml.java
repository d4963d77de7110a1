/*
 * Holds the root stock-information request, bound through JAXB on top of the shared service
 * message base. It carries dealer, customer and brand fields and the list of requested articles.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = StockInformationRequestXml.NAME)
public class StockInformationRequestXml extends ServiceMessageXml {
    public static final String NAME = "stock-information";

    @XmlElement(name = "dealer-id")
    public String dealerId;

    @XmlElement(name = "customer-number")
    public String customerNumber;

    @XmlElement(name = "customer-contract")
    public String customerContract;

    @XmlElement(name = "brand")
    public String brand;

    @XmlElementRef
    public List<StockInformationRequestXml$StockRequestItemXml> stockItems = new ArrayList<>();
}
