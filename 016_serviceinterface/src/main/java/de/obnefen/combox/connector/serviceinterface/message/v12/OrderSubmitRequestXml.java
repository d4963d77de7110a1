/*
 * Maps the order-submit request root element, which carries a whole order: customer and vehicle
 * data, order options, payments, addresses, items and totals. Items are OrderItemXml, and each
 * address is a single AddressXml element rather than the line lists used in the response classes.
 * The brand passes through BrandAdapter, and as a ServiceMessageXml subclass the element also
 * carries the version attribute.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.serviceinterface.mapping2.BrandAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Request message to submit an order.
 *
 */
@XmlRootElement(name="order-submit")
public class OrderSubmitRequestXml extends ServiceMessageXml  {
	
	public static final String NAME = "order-submit";
	
	@XmlElement(name="dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name="country", required = true)
	public String country;
	
	@XmlElement(name="customer-number", required = true)
	public String customerNumber;
	
	@XmlElement(name="customer-name", required = true)
	public String customerName;
	
	@XmlElement(name="customer-ref", required = true)
	public String customerRef;
	
	@XmlElement(name="voucher-id")
	public String voucherId;
	
	@XmlElement(name="brand", required = true)
	@XmlSchemaType(name = "string")
	@XmlJavaTypeAdapter(BrandAdapter.class)
	public Brand brand;
	
	@XmlElement(name="vin")
	public String vin;
	
	@XmlElement(name="license-plate")
	public String licensePlate;
	
	@XmlElement(name="mileage")
	public MileageXml mileage;

	/**
	 * Boolean wrapper, so an absent use-retail-price element leaves null, which is distinct from
	 * false.
	 */
	@XmlElement(name="use-retail-price")
	public Boolean useRetailPrice;
	
	@XmlElement(name="order-source-system")
	public String orderSourceSystem;
	
	@XmlElement(name="order-source-system-order-id")
	public String orderSourceSystemOrderId;
	
	@XmlElement(name="order-type")
	public OrderTypeXml orderType;
	
	@XmlElement(name="shipping-type")
	public String shippingType;
	
	@XmlElement(name="desired-shipping-on")
	public String desiredShippingOn;
	
	@XmlElement(name="currency")
	public String currency;
	
	@XmlElement(name="editor")
	public String editor;
	
	@XmlElement(name="executer")
	public String executer;
	
	@XmlElement(name="customer-comment")
	public String customerComment;
	
	@XmlElement(name="extension")
	public List<ExtensionXml> extensions;
	
	@XmlElement(name="payments")
	public PaymentsXml payments;

	@XmlElement(name="billing-address")
	public AddressXml billingAddress;
	
	@XmlElement(name="delivery-address")
	public AddressXml deliveryAddress;
	
	/**
	 * Pre-created so an order without item elements unmarshals to an empty list; marshalling
	 * writes one item element per entry, in list order.
	 */
	@XmlElement(name="item")
	public List<OrderItemXml> items = new ArrayList<OrderItemXml>();
	
	/**
	 * The three totals are separate TotalsXml elements for articles, labour and the whole order;
	 * nothing in this class computes them or checks them against the items.
	 */
	@XmlElement(name="total-article")
	public TotalsXml totalArticle;	

	@XmlElement(name="total-labour")
	public TotalsXml totalLabour;		
	
	@XmlElement(name="total-all")
	public TotalsXml totalAll;			
}
