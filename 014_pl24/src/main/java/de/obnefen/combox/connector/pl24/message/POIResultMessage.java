package de.obnefen.combox.connector.pl24.message;

import de.obnefen.combox.support.LocaleAdapter;
import de.obnefen.combox.connector.pl24.adapter.StatusTypeAdapter;
import de.obnefen.combox.connector.types.StatusType;

import java.util.Date;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Common abstract base tag to store partslink24 response information. This is
 * used for the following operation response data objects:
 * 
 * LockOrder
 * 
 * {@link LockOrderResultMessage}.
 * 
 * RetrieveOrder
 * 
 * {@link RetrieveOrderResultMessage}.
 * 
 */
public abstract class  POIResultMessage {
	
	/**
	 * JAXB uses required only when it generates a schema. Without schema validation, a missing
	 * attribute just leaves the field null.
	 */
	@XmlAttribute(required = true)
	public String version;
	
	@XmlAttribute
	public String verb;
	
	@XmlElement(name="response-status", required=true)
	public ResponseStatus responseStatus;
	
	
	
	/**
	 * <xsd:complexType class="ResponseStatus">
		<xsd:element ref="message" minOccurs="0" maxOccurs="1"/>
		<xsd:attribute ref="status" use="required"/>
		<xsd:attribute ref="timestamp" use="required"/>
	    </xsd:complexType>
	 *
	 */
	public static final class ResponseStatus {
		
		@XmlElement(required=false)
		public Message message;
		
		@XmlAttribute(required=true)
		public String status;
		
		/**
		 * Date attributes are bound as xsd:dateTime.
		 */
		@XmlAttribute(required=true)
		public Date timestamp;
	}
	
	/**
	 * <xsd:complexType class="Message" mixed="true">
		<xsd:attribute ref="lang"/>
		<xsd:attribute ref="type"/>
		<xsd:attribute ref="error-type"/>
	    </xsd:complexType>
	 *
	 */
	public static final class Message {
		@XmlAttribute
		public String lang;
		
		@XmlAttribute
		public String type;
		
		@XmlAttribute(name="error-type")
		public String errorType;
		
		/**
		 * A class with an XmlValue field may have attributes but no element fields. The message
		 * text lands here.
		 */
		@XmlValue
		public String value;
	}
	
	/**
	 * orderStatus
	 * <xsd:sequence>
        <xsd:element ref="catalog" minOccurs="0" maxOccurs="1"/>
    </xsd:sequence>
	 * <xsd:attribute ref="order-id" use="required"/>
	    <xsd:attribute ref="status-code" use="required"/>
	    <xsd:attribute ref="locked" use="required"/>
	    <xsd:attribute ref="lockable" use="required"/>
	    <xsd:attribute ref="expected-delivery-on"/>
	 *
	 */
	public static final class OrderStatus {
		/**
		 * OrderStatus is also used inside RetrieveOrderResultMessage.Order, so changes here affect
		 * both responses.
		 */
		@XmlElement(required=false)
		public Catalog catalog;
		
		@XmlAttribute(name = "order-id", required = true)
		public String orderId;
		
		@XmlAttribute(name = "status-code", required = true)
		@XmlJavaTypeAdapter(StatusTypeAdapter.class)
		public StatusType statusType;
		
		/**
		 * Boolean wrapper, so a missing attribute stays null instead of reading as false.
		 */
		@XmlAttribute(required=true)
		public Boolean locked;
		
		@XmlAttribute(required=true)
		public Boolean lockable;
		
		@XmlAttribute(name="expected-delivery-on")
		public Date expectedDeliveryOn;
	}
	
	/**
	 * catalog
	 * 	 <xsd:attribute ref="catalog-id"/>
	    <xsd:attribute ref="brand" use="required"/>
	    <xsd:attribute ref="lang"/>
	 */
	public static final class Catalog {
		
		@XmlAttribute(name="catalog-id")
		public String catalogId;
		
		@XmlAttribute(required=true)
		public String brand;
		
		/**
		 * LocaleAdapter converts the lang attribute text to a Locale.
		 */
		@XmlJavaTypeAdapter(LocaleAdapter.class)
		@XmlAttribute()
		public Locale lang;
	}
	
	
	/**
	 * for property
	 */
	public static class Property {
		/**
		 * Name/value pair used for the extension elements of an order item.
		 */
		@XmlAttribute(required=true)
		public String name;
		
		@XmlAttribute(required=true)
		public String value;
	}
}
