/*
 * Maps the retrieve-order reply through JAXB field access: the inherited version, verb and
 * response-status, plus an optional order element nesting status, agent, catalog, options, four
 * address elements, offer and submission data, and repeated items and comments. The nested classes
 * are plain public-field holders, so all mapping lives in the annotations. LockOrderResultMessage
 * shares the root name response, so the class handed to the unmarshaller, not the tag, decides
 * which shape is read.
 */
package de.obnefen.combox.connector.pl24.message;

import de.obnefen.combox.common.Feedback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "response")
public class RetrieveOrderResultMessage extends POIResultMessage {

	/**
	 * Null when the reply carries no order element.
	 */
	@XmlElement(required = false)
	public Order order;
	
	/**
	 * It has no annotation, yet field access still binds it, as a child element named poiOrder.
	 */
	public String poiOrder;

	/**
	 * OrderStatus and Catalog here are the nested types inherited from POIResultMessage, so
	 * status-code passes through StatusTypeAdapter and lang through LocaleAdapter.
	 */
	public static final class Order {
		@XmlElement(name = "order-status")
		public OrderStatus orderStatus;

		@XmlElement
		public Agent agent;

		@XmlElement
		public Catalog catalog;

		@XmlElement
		public Options options;

		@XmlElement(name = "customer-data")
		public CustomerData customerData;

		@XmlElement(name = "dispatcher-data", required = false)
		public DispatcherAddress dispatcherData;

		@XmlElement(name = "shipping-address")
		public Address shippingAddress;

		@XmlElement(name = "billing-address")
		public Address billingAddress;
		
		@XmlElement(name = "offer-data", required = false)
		public OfferData offerData;

		@XmlElement(name = "submission-data")
		public SubmissionData submissionData;

		/**
		 * Starts empty, so an order without order-item elements gives an empty list rather than
		 * null; repeated elements are kept in document order.
		 */
		@XmlElement(name = "order-item")
		public List<OrderItem> orderItem = new ArrayList<OrderItem>();

		@XmlElement(name = "order-comment")
		public List<OrderComment> orderComment = new ArrayList<OrderComment>();
	}

	public static class Agent {
		@XmlAttribute
		public String name;

		@XmlAttribute
		public Feedback feedback;
	}

	/**
	 * Each date is an optional attribute parsed with JAXB's default Date binding, xsd:dateTime,
	 * and left null when missing.
	 */
	public static class SubmissionData {
		@XmlAttribute(name = "request-date", required = false)
		public Date requestDate;

		@XmlAttribute(name = "order-date", required = false)
		public Date orderDate;

		@XmlAttribute(name = "offer-date", required = false)
		public Date offerDate;

		@XmlAttribute(name = "delivery-date", required = false)
		public Date deliveryDate;

		@XmlAttribute(name = "last-submission", required = false)
		public Date lastSubmission;
	}

	/**
	 * Carries every Address child element plus two attributes; customer-reference lands in
	 * externalReference.
	 */
	public static final class CustomerData extends Address {
		@XmlAttribute(name = "customer-number")
		public String customerNumber;

		@XmlAttribute(name = "customer-reference")
		public String externalReference;
	}

	public static final class DispatcherAddress extends Address {
		@XmlAttribute(name = "dealer-number")
		public String dealerNumber;

	}

	/**
	 * Shared by the customer, dispatcher, shipping and billing elements; each field is an optional
	 * child element, null when absent.
	 */
	public static class Address {
		@XmlElement
		public String gender;

		@XmlElement
		public String title;

		@XmlElement(name = "first-name")
		public String firstName;

		@XmlElement(name = "last-name")
		public String lastName;

		@XmlElement
		public String company;

		@XmlElement
		public String department;

		@XmlElement
		public String position;

		@XmlElement
		public String phone;

		@XmlElement
		public String fax;

		@XmlElement
		public String email;

		@XmlElement
		public String address1;

		@XmlElement
		public String address2;

		@XmlElement(name = "po-box")
		public String poBox;

		@XmlElement(name = "postal-code")
		public String postalCode;

		@XmlElement
		public String city;

		@XmlElement
		public String province;

		@XmlElement
		public Country country;
		
		@XmlElement
		public Float distance;
	}

	/**
	 * Attribute names differ from field names in two places: relation-order-type-number fills
	 * customerContractNumber and vat-rate fills taxRate; discount-amount stays text, unparsed.
	 */
	public static class Options {
		
		@XmlAttribute(name = "order-type")
		public String orderType;
		
		@XmlAttribute(name = "relation-order-type-number")
		public String customerContractNumber;
		
		@XmlAttribute(name = "dispatch-type")
		public String dispatchType;
		
		@XmlAttribute
		public String currency;
		
		@XmlAttribute(name = "discount-amount")
		public String discountAmount;
		
		@XmlAttribute(name = "ups-number", required = false)
		public String upsNumber;
		
		@XmlAttribute(name = "vat-rate")
		public Float taxRate;
	}
	
	/**
	 * part-number, description and quantity fill articleId, articleName and units; wrapper types
	 * let an absent sub-pos or price stay null.
	 */
	public static class OrderItem {
		@XmlAttribute(required = true)
		public Integer pos;

		@XmlAttribute(name = "sub-pos")
		public Integer subPos;

		@XmlAttribute(name = "part-number", required = true)
		public String articleId;

		@XmlAttribute(name = "description", required = true)
		public String articleName;

		@XmlAttribute(name = "quantity", required = true)
		public Integer units;

		@XmlAttribute(name = "retail-price")
		public Float retailPrice;

		@XmlAttribute(name = "recommended-retail-price")
		public Float recommendedRetailPrice;

		@XmlAttribute
		public String discount;

		@XmlAttribute
		public String vin;

		@XmlAttribute
		public String comment;

		/**
		 * Each extension element becomes a name/value Property inherited from POIResultMessage;
		 * the list stays empty when none appear.
		 */
		@XmlElement(name = "extension", required = false)
		public List<Property> orderItem = new ArrayList<Property>();
	}

	/**
	 * Because text is the element content via XmlValue, JAXB allows only attributes as the other
	 * properties here; adding a child element would break the binding.
	 */
	public static class OrderComment {
		@XmlValue
		public String text;

		@XmlAttribute(name = "time", required = true)
		public Date time;

		@XmlAttribute(name = "author-title", required = false)
		public String authorTitle;

		@XmlAttribute(name = "author-first-name", required = false)
		public String authorFirstName;

		@XmlAttribute(name = "author-last-name", required = true)
		public String authorLastName;

		@XmlAttribute(name = "author-company", required = true)
		public String authorCompany;
	}
	
	public static class OfferData {
		@XmlAttribute(name = "validity", required = false)
		public Date validity;
		
		@XmlAttribute(name = "delivery", required = false)
		public Date delivery;
		
		@XmlAttribute(name = "total-amount", required = false)
		public Float totalAmount;
		
		@XmlAttribute(name = "discount-percent", required = false)
		public Float discountPercent;
	}
	
	/**
	 * for country 
	 */
	public static class Country{
		
		@XmlAttribute
		public String code;
	}
}
