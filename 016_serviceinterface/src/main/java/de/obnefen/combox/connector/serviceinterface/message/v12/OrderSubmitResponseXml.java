/*
 * Maps the order-submit-response root element, reporting through a required order-accepted flag
 * whether the order was accepted, alongside an optional order-id, customer-ref and message.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Response message for a submitted order.
 *
 */
@XmlRootElement(name="order-submit-response")
public class OrderSubmitResponseXml extends ServiceMessageXml  {
	
	@XmlElement(name="dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name="country", required = true)
	public String country;
	
	/**
	 * A Boolean wrapper, so it is null if the element is absent.
	 */
	@XmlElement(name="order-accepted", required = true)
	public Boolean orderAccepted;
	
	@XmlElement(name="order-id")
	public String orderId;
	
	@XmlElement(name="customer-ref")
	public String customerReference;
	
	@XmlElement
	public MessageXml message;
}
