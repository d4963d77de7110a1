/*
 * Runs a local HTTP server for the service interface, built in afterInitialization from the
 * context that init stores. Requests to service/connector-data go to one handler. Every other path
 * under service/ is routed by the version header: exactly 1.2 goes to one handler, and any other
 * value, including a missing header, goes to the other. A failure to open the socket is only
 * logged and leaves server null, so getPort returns -1. A JAXB failure while building the handlers
 * aborts with a ConnectorException.
 */
package de.obnefen.combox.connector.serviceinterface;

import com.sun.net.httpserver.HttpServer;

import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.serviceinterface.connectordata.ConnectorDataHandler;
import de.obnefen.combox.connector.serviceinterface.mapping.ServiceMessageHandler;
import de.obnefen.combox.connector.serviceinterface.mapping2.ServiceHttpHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the local HTTP service interface on service.port: GET service/connector-data, and
 * service messages under service/, protocol 1.2 to the 1.2 handler, every other version to the
 * 1.0/1.1 handler.
 */
public class ServiceInterfacePlugin implements Plugin {

	private static final Logger log = LoggerFactory.getLogger(ServiceInterfacePlugin.class);

	private ConnectorContext context;

	private HttpServer server;

	@Override
	public Set<ServiceRegistration> init(ConnectorContext context) {
		this.context = context;
		// Registers no services; the stored context is what afterInitialization later reads.
		return Collections.emptySet();
	}

	@Override
	public void afterInitialization() {
		Connector connector = new Connector(context);
		int port = context.getValue(Setting.servicePort);
		try {
			AbstractServiceHandler connectorData = new ConnectorDataHandler(connector) {
			};
			AbstractServiceHandler v10v11 = new ServiceMessageHandler(connector) {
			};
			AbstractServiceHandler v12 = new ServiceHttpHandler(connector) {
			};
			// Bound to the loopback address, so only local clients connect. A backlog of 0 leaves
			// the queue length to the system default.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			// HttpServer picks the context with the longest matching path, so this one takes
			// connector-data requests ahead of service/.
			server.createContext("/service/connector-data", connectorData);
			server.createContext("/service/", exchange -> {
				if ("1.2".equals(exchange.getRequestHeaders().getFirst(AbstractServiceHandler.VERSION_HEADER))) {
					v12.handle(exchange);
				} else {
					v10v11.handle(exchange);
				}
			});
			server.start();
			log.info("Service interface listening on port {}", server.getAddress().getPort());
		} catch (IOException ex) {
			log.error("Error creating HTTP server on port {}, the service interface will not be available", port, ex);
		} catch (JAXBException ex) {
			throw new ConnectorException("Cannot start the service interface", ex);
		}
	}

	/** The port the service listens on, -1 when it is not running. */
	public int getPort() {
		return (server != null) ? server.getAddress().getPort() : -1;
	}

	@Override
	public void settingsChanged() {
	}

	@Override
	public void statusChanged() {
	}

	@Override
	public void shutdown(boolean restart) {
		if (server != null) {
			server.stop(0);
			// Cleared so getPort reports -1 and a second shutdown does nothing.
			server = null;
		}
	}
}
