/*
 * Maps the payments element as a list of payment children, each with status, amount, currency,
 * transaction id and a nested payment-method. Field access and propOrder fix the element order on
 * output.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Payments for the order.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "payments", propOrder = { "payments" })
public class PaymentsXml  {
	
	@XmlElement(name="payment", required = true)
	public List<Payment> payments = new ArrayList<Payment>();

	/**
	 * Payment.
	 *
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	    "status",
	    "amount",
	    "currency",
	    "transactionId",
	    "paymentMethod"
	})
	public static class Payment  {
		
		// propOrder above lists Java field names, not XML names, and must name every mapped field,
		// so a field added to Payment also has to be added there.
		@XmlElement(required = true)
		public String status;
		
		// The element text is handled as a String and converted to a Float by Adapter4Float, while
		// @XmlSchemaType declares it as xs:float in a generated schema.
		@XmlElement(required = true, type = String.class)
	    @XmlJavaTypeAdapter(Adapter4Float.class)
	    @XmlSchemaType(name = "float")
		public Float amount;
		
		@XmlElement(required = true)
		public String currency;
		
		@XmlElement(required = true, name="transaction-id")
		public String transactionId;
		
		// Pre-created, so a Payment built in code always has a payment-method object ready to
		// fill.
		@XmlElement(required = true, name="payment-method")
		public PaymentMethod paymentMethod = new PaymentMethod();

		/**
		 * Payment method.
		 *
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "type", "provider", "scheme" })
		public static class PaymentMethod  {
			
			@XmlElement(required = true)
			public String type;
			
			// With field access, unannotated fields are still mapped, here as elements named
			// provider and scheme.
			public Provider provider;
			
			public String scheme;

			/**
			 * Payment provider.
			 *
			 */
			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "", propOrder = { "value" })
			public static class Provider  {
				
				// The provider text goes to value and its transaction-id attribute to
				// transactionId; attributes take no place in propOrder.
				@XmlValue
				public String value;

				@XmlAttribute(name="transaction-id")
				public String transactionId;
			}
		}
	}

}
