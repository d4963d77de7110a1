/*
 * Binds the stock reply as one item element per item, each with its id, an optional description
 * and price, zero or more store elements with stock counts, and an error flag. Store elements sit
 * directly inside their item, with id and type written as attributes.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.DescriptionXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.PriceXml;

@XmlRootElement(name = "stock-information-response")
public class StockInformationResponseXml extends DMSMessageXml {

    @XmlElementRef
    public List<StockResponseItemXml> items = new ArrayList<>(); 
    

    @XmlRootElement(name = "item")
    public static class StockResponseItemXml {
    	
    	@XmlElement(name = "item-id", required = true)
        public String itemId;
    	
    	@XmlElement
    	public DescriptionXml description;
    	
    	@XmlElement
    	public PriceXml price;
    	
    	@XmlElementRef
    	public List<StoreXml> stores = new ArrayList<>(); 
    	
    	/**
    	 * Primitive boolean, so the error element is always written, as false when never set, and
    	 * an absent element reads as false.
    	 */
    	@XmlElement
    	public boolean error;
    	
    }
    
    @XmlRootElement(name = "store")
    public static class StoreXml {
    	
    	@XmlAttribute(required = true)
        public String id;
    	
    	@XmlAttribute(required = true)
    	public String type;
    	 
    	@XmlElement(required = true)
    	public Integer stock;
    	
    	@XmlElement
    	public String storage;
    	
    	@XmlElement(name = "shipping-on")
    	public String shippingOn;
    	
    }
    
}
