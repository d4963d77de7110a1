/*
 * Binds the reply to an order-list request as a flat run of order elements directly under the
 * root. Each element carries the header fields of one order without its lines. Unlike in the
 * order-get reply, both address fields start as empty objects.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.AddressLineXml;

@XmlRootElement(name = "order-list-response")
public class OrderListResponseXml extends DMSMessageXml {

    @XmlElementRef
    public List<OrderXml> orders = new ArrayList<>(); 
    
    
    @XmlRootElement(name = "order")
    public static class OrderXml {
    	
    	@XmlElement(name = "order-id", required = true)
        public String orderId;
    	
    	@XmlElement(name = "creation-date", required = true)
    	public String creationDate;
    	
    	@XmlElement(required = true)
    	public Boolean editable;
    	
    	@XmlElement
    	public String status;
    	
    	@XmlElement(required = true)
    	public String brand;
    	
    	@XmlElement(name = "customer-number", required = true)
    	public String customerNumber;
    	
    	@XmlElement(name = "customer-contract")
    	public String customerContract;
    	
    	@XmlElement(name = "customer-ref", required = true)
    	public String customerReference;
    	
    	@XmlElement(name = "customer-name", required = true)
    	public String customerName;
    	    	
    	
    	/**
    	 * Because this defaults to an empty object instead of null, writing an order with no
    	 * address lines still emits an empty billing-address element. Reading XML without one
    	 * leaves an empty object, not null. The delivery address below behaves the same way.
    	 */
    	@XmlElement(name = "billing-address")
    	public AddressLineXml billingAddress = new AddressLineXml();
    	
    	@XmlElement(name = "delivery-address")
    	public AddressLineXml deliveryAddress = new AddressLineXml();
    	
    	@XmlElement
    	public String vin;
    	
    	@XmlElement(name = "license-plate")
    	public String licensePlate;
    	
    	@XmlElement(name = "order-type")
    	public String orderType;
    	
    }
    
}
