/*
 * Holds the root order-append request, which carries items for a given order id, dealer and
 * customer. Header fields name the order, customer, brand and shipping wishes. After them come
 * optional payments, billing and delivery addresses, the item list and three totals. Every field
 * is public and bound by JAXB directly. The required flags only shape a generated schema and are
 * not enforced when unmarshalling without schema validation.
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

@XmlRootElement(name = OrderAppendRequestXml.NAME)
public class OrderAppendRequestXml extends ServiceMessageXml {
    public static final String NAME = "order-append";

    @XmlElement(name = "dealer-id", required = true)
    public String dealerId;
    
    @XmlElement(name = "country", required = true)
    public String country;

    @XmlElement(name = "order-id", required = true)
    public String orderId;

	@XmlElement(name = "dms-order-category")
	public String dmsOrderCategory;

    @XmlElement(name = "customer-number", required = true)
    public String customerNumber;

    @XmlElement(name = "customer-ref")
    public String customerRef;

    @XmlElement(name = "voucher-id")
    public String voucherId;

    @XmlElement(name = "brand", required = true)
    @XmlJavaTypeAdapter(BrandAdapter.class)
    @XmlSchemaType(name = "string")
    public Brand brand;

	@XmlElement(name = "mileage")
	public MileageXml mileage;

    @XmlElement(name = "use-retail-price")
    public Boolean useRetailPrice;
    
    @XmlElement(name = "order-source-system")
    public String orderSourceSystem;
    
    @XmlElement(name = "order-source-system-order-id")
    public String orderSourceSystemOrderId;
	
	@XmlElement(name = "order-type")
	public OrderTypeXml orderType;
    
    @XmlElement(name = "shipping-type")
    public String shippingType;
    
    @XmlElement(name = "desired-shipping-on")
    public String desiredShippingOn;
    
	@XmlElement(name = "currency")
	public String currency;
	
	@XmlElement(name = "editor")
	public String editor;
    
    @XmlElement(name = "executer")
    public String executer;
    
    @XmlElement(name = "customer-comment")
    public String customerComment;
    
	/**
	 * This list has no initializer, so it stays null unless it is set or at least one extension
	 * element is read. The items list below starts empty instead.
	 */
	@XmlElement(name = "extension")
	public List<ExtensionXml> extensions;
    
    @XmlElement(name = "payments")
    public PaymentsXml payments;

    @XmlElement(name = "billing-address")
    public AddressXml billingAddress;

    @XmlElement(name = "delivery-address")
    public AddressXml deliveryAddress;

    @XmlElement(name = "item")
    public List<OrderItemXml> items = new ArrayList<>();

    /**
     * There are three separate totals, for articles, labour and everything. Each has its own
     * element name but the same TotalsXml shape.
     */
    @XmlElement(name = "total-article")
    public TotalsXml totalArticle;

    @XmlElement(name = "total-labour")
    public TotalsXml totalLabour;

    @XmlElement(name = "total-all")
    public TotalsXml totalAll;

}
