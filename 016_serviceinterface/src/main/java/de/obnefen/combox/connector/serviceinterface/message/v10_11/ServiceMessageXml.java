/*
 * Abstract root type for every v10_11 request and response shown here, and each subclass inherits
 * the version attribute from it. A JAXB context created from this class alone also knows every
 * subclass listed in @XmlSeeAlso. So one context can unmarshal any of their root elements, such as
 * order-create, order-get-response or error, and return an object of the matching class.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11;

import de.obnefen.combox.connector.serviceinterface.message.ServiceMessage;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderCreateResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderGetRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderGetResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderListRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderListResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v10.CommandsAvailableResponseXml10;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v11.CommandsAvailableResponseXml11;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * A subclass left out of this list is unknown to a context built from the base, so its root
 * element cannot be unmarshalled unless the class is passed to the context separately.
 */
@XmlSeeAlso({ CommandsAvailableRequestXml.class, OrderAppendRequestXml.class, OrderAppendResponseXml.class, OrderCreateRequestXml.class, OrderCreateResponseXml.class, OrderGetRequestXml.class,
		OrderGetResponseXml.class, OrderListRequestXml.class, OrderListResponseXml.class, StockInformationRequestXml.class, StockInformationResponseXml.class, CommandsAvailableResponseXml10.class,
		CommandsAvailableResponseXml11.class, ErrorXml.class })
public abstract class ServiceMessageXml implements ServiceMessage {

	// Read from the version attribute on the root element; null when that attribute is absent.
	@XmlAttribute(name = "version")
	public String version;

}
