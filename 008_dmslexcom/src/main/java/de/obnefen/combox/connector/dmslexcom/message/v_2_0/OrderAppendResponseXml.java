/*
 * Binds the order append reply through JAXB: an order-accepted flag, then one item element per
 * appended item, each holding its item id and a message with a level attribute and text.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.MessageXml;

@XmlRootElement(name = "order-append-response")
public class OrderAppendResponseXml extends DMSMessageXml {

	@XmlElement(name = "order-accepted", required = true)
    public Boolean orderAccepted;
	
    /**
     * Entries are written as bare item elements directly under the root, named by the nested
     * class's root annotation. The list starts empty, so a reply without items reads as an empty
     * list rather than null.
     */
    @XmlElementRef
    public List<OrderAppendResponseItemXml> items = new ArrayList<>(); 

    
    @XmlRootElement(name = "item")
    public static class OrderAppendResponseItemXml {
    	
    	@XmlElement(name = "item-id", required = true)
    	public String itemId;
    	
    	@XmlElement(required = true)
    	public MessageXml message;
    	
    }
}
