/*
 * Binds offer-request: order id, dealer account login, dealer number, brand, market and an
 * optional auth token as attributes, with a free-text description element. OrderSubmissionAction
 * uses the same names, so the two differ in XML only by root element.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "offer-request")
public class OfferRequestAction extends AbstractAction {

	@XmlAttribute(name = "order-id")
	public String orderId;
	
	@XmlAttribute(name = "dealer-account-login", required = true)
	public String dealerAccountLogin;
	
	@XmlAttribute(name = "dealer-number")	
	public String dealerNumber;
	
	@XmlAttribute	
	public String brand;
	
	@XmlAttribute	
	public String market;
	
	@XmlAttribute(name = "auth-token", required = false)
	public String token;
	
	@XmlElement	
	public String description;
	
	
	
}
