package de.obnefen.combox.connector.ordergateway;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;

/**
 * Holds what the plugin needs to talk to the Order Gateway: the container, the JAXB context of the
 * message classes and the HTTP client, which is rebuilt when its settings change.
 */
public class OrderGatewayClient {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final ConnectorContext containerApi;

	private final JAXBContext jaxbContext;

	private OrderGatewayHttpClient http;

	/**
	 * @throws ConnectorException if the JAXB context cannot be created
	 */
	public OrderGatewayClient(ConnectorContext containerApi, Class<?> messageClass) {
		this.containerApi = containerApi;
		try {
			// the package's ObjectFactory declares the message element the envelope refers to
			jaxbContext = JAXBContext.newInstance(messageClass.getPackage().getName(), messageClass.getClassLoader());
		} catch (JAXBException e) {
			throw new ConnectorException("Could not create JAXB context for " + messageClass.getName(), e);
		}
	}

	public ConnectorContext getContainerApi() {
		return containerApi;
	}

	public JAXBContext getJaxbContext() {
		return jaxbContext;
	}

	public OrderGatewayHttpClient getHttp() {
		return http;
	}

	/** Creates the HTTP client from the current settings. */
	public void start() {
		http = new OrderGatewayHttpClient(containerApi);
	}

	/** Replaces the HTTP client by one built from the changed settings. */
	public void settingsChanged() {
		OrderGatewayHttpClient old = http;
		http = new OrderGatewayHttpClient(containerApi);
		if (old != null) {
			old.close();
		}
	}

	public void shutdown() {
		logger.debug("OrderGatewayClient shutdown");
		if (http != null) {
			http.close();
			http = null;
		}
	}
}
