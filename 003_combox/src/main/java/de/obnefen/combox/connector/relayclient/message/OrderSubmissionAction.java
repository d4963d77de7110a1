/*
 * Binds order-submission with the same attribute and element names as offer-request: order id,
 * dealer account login, dealer number, brand, market and an optional auth token as attributes, and
 * a description element. Unlike the order-* classes it extends AbstractAction directly.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-submission")
public class OrderSubmissionAction extends AbstractAction {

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
