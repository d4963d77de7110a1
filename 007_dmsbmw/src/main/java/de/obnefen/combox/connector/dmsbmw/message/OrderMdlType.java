/*
 * JAXB model of an order body item: the order's header data plus one OrderPartMdl element per
 * ordered part. As a BodyItem, it can appear in request and response bodies.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Anfrage zur Angebotserstellung.
 * 
 */
@XmlRootElement(name = "OrderMdl")
public class OrderMdlType extends BodyItem {

	/**
	 * Each part line carries quantity and price as strings, so number formatting is left to the
	 * code that fills them.
	 */
	@XmlRootElement(name = "OrderPartMdl")
	public static class OrderPartMdl {

		@XmlElement(name = "PartNumber", required = true)
		public String	partNumber;
		@XmlElement(name = "ReferenceUnit", required = true)
		public String	referenceUnit;
		@XmlElement(name = "PurchaseOrderQuantity", required = true)
		public String	purchaseOrderQuantity;
		@XmlElement(name = "OrderPrice", required = true)
		public String	orderPrice;

	}

	@XmlElement(name = "LocalDealerNumber", required = true)
	public String	localDealerNumber;
	/**
	 * A primitive long, so an unset order number is written as 0 instead of being left out.
	 */
	@XmlElement(name = "PaSSOrderNumber")
	public long		paSSOrderNumber;
	@XmlElement(name = "OrderName", required = true)
	public String	orderName;
	@XmlElement(name = "OrderDate", required = true)
	public String	orderDate;
	@XmlElement(name = "PrintOut")
	public String	printOut;
	@XmlElement(name = "AppointedDeliveryDay", required = true)
	public String	appointedDeliveryDay;
	/**
	 * Primitive int as well, written as 0 when not set.
	 */
	@XmlElement(name = "FlagPartialDelivery")
	public int		flagPartialDelivery;
	@XmlElement(name = "CustomerNumber", required = true)
	public String	customerNumber;
	@XmlElement(name = "CurrencyISOCode", required = true)
	public String	currencyISOCode;
	@XmlElementRef(required = true)
	public List<OrderPartMdl> orderPartMdl = new ArrayList<>();
}
