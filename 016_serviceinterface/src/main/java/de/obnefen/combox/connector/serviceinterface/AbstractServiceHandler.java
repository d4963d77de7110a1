/*
 * Base for the HttpServer handlers of the service interface. handle wraps the subclass's
 * handleRequest, turns runtime failures into a status code and always closes the exchange. The
 * allowed origins are read once, in the constructor, and shared by the preflight and origin
 * checks. Helpers that answer on their own (checkOrigin returning false, checkRequest returning
 * null, rejectIfExpired returning true) have already sent the status, so the caller must return
 * without sending anything else. Bodies are unmarshalled from the request stream and marshalled
 * into a buffer before the headers go out.
 */
package de.obnefen.combox.connector.serviceinterface;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.Setting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common part of the service interface handlers: CORS, request checks, the usage-period check and
 * reading and writing the XML bodies.
 */
public abstract class AbstractServiceHandler implements HttpHandler {

	private static final Logger log = LoggerFactory.getLogger(AbstractServiceHandler.class);

	/** The request header naming the protocol version of a service message. */
	public static final String VERSION_HEADER = "Protocol-Version";

	protected Connector connector;

	protected String[] allowedOrigins;

	protected AbstractServiceHandler(Connector connector) {
		this.connector = connector;
		String[] origins = connector.getValue(Setting.serviceAllowedOrigins);
		// A missing setting becomes an empty array, so the contains checks never meet null. With
		// no origins listed, every request that carries an Origin header is refused.
		allowedOrigins = (origins != null) ? origins : new String[0];
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			// handleRequest declares no checked exceptions, so a subclass must deal with
			// IOExceptions from the helpers itself; only RuntimeExceptions reach the catch below.
			handleRequest(exchange);
		} catch (RuntimeException ex) {
			log.warn("Service request failed: {}", ex.getMessage());
			try {
				// A ServiceException maps to 400 and any other runtime failure to 500. The length
				// -1 means the response has no body.
				exchange.sendResponseHeaders((ex instanceof ServiceException) ? HttpURLConnection.HTTP_BAD_REQUEST
						: HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
			} catch (IOException sendEx) {
				// If the handler had already sent headers, this second send fails with an
				// IOException, which is only logged.
				log.debug("No error status sent: {}", sendEx.getMessage());
			}
		} finally {
			// Closing in finally releases the exchange on every path, including after a failed
			// error response.
			exchange.close();
		}
	}

	protected abstract void handleRequest(HttpExchange exchange);

	/** Answers a CORS preflight: an allowed origin gets the POST grant, any other origin 403. */
	protected void handlePreflight(HttpExchange exchange) throws IOException {
		Headers responseHeaders = exchange.getResponseHeaders();
		String origin = exchange.getRequestHeaders().getFirst("Origin");
		String accessControlHeaders = exchange.getRequestHeaders().getFirst("Access-Control-Request-Headers");
		// Origins are compared by exact string equality, so a difference in case or a trailing
		// slash counts as unknown.
		if ((origin != null) && Arrays.asList(allowedOrigins).contains(origin)) {
			responseHeaders.add("Access-Control-Allow-Origin", origin);
			responseHeaders.add("Access-Control-Allow-Methods", "POST");
			if (accessControlHeaders != null) {
				// The requested headers are echoed back as they are, and only when the browser
				// asked for some.
				responseHeaders.add("Access-Control-Allow-Headers", accessControlHeaders);
			}
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
		} else {
			log.warn("Origin unknown or missing: '{}'. Access forbidden.", origin);
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_FORBIDDEN, -1);
		}
	}

	/** A request without Origin passes; an unlisted origin gets 403 and false. */
	protected boolean checkOrigin(HttpExchange exchange) throws IOException {
		String origin = exchange.getRequestHeaders().getFirst("Origin");
		if (origin == null) {
			return true;
		}
		if (!Arrays.asList(allowedOrigins).contains(origin)) {
			log.warn("Origin unknown: '{}'. Access forbidden.", origin);
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_FORBIDDEN, -1);
			return false;
		}
		// The allow-origin header is only queued here, so this check must run before sendResponse
		// sends the headers.
		exchange.getResponseHeaders().add("Access-Control-Allow-Origin", origin);
		return true;
	}

	/**
	 * Checks the method and reads the protocol version; a wrong method gets 405, a service message
	 * without version 400, and both give null.
	 */
	protected ExchangeContext checkRequest(HttpExchange exchange, String method) throws IOException {
		// The method is compared case-sensitively, so "post" against "POST" gets 405.
		if (!method.equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
			return null;
		}
		ExchangeContext context = new ExchangeContext();
		context.protocolVersion = exchange.getRequestHeaders().getFirst(VERSION_HEADER);
		// Only POST needs the version header; for another method a missing header leaves
		// protocolVersion null.
		if ("POST".equals(method) && (context.protocolVersion == null)) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
			return null;
		}
		return context;
	}

	/** The usage-period check: an expired connector answers every message with an error. */
	protected boolean rejectIfExpired(HttpExchange exchange, ExchangeContext context, Connector connector, JAXBContext jaxbContext)
			throws IOException {
		if (!connector.getEnvironment().getExpiry().isExpired()) {
			return false;
		}
		log.warn("Usage period expired, service request refused");
		String text = "Usage period expired";
		// Version "1.2" gets the 1.2 error type; any other value, null included, gets the 1.0/1.1
		// one. Both types must be bound in jaxbContext, or marshalling fails and sendResponse
		// throws an IOException.
		Object error = "1.2".equals(context.protocolVersion)
				? new de.obnefen.combox.connector.serviceinterface.message.v12.ErrorXml(context.protocolVersion, text)
				: new de.obnefen.combox.connector.serviceinterface.message.v10_11.ErrorXml(context.protocolVersion, text);
		sendResponse(error, exchange, HttpURLConnection.HTTP_FORBIDDEN, context.iv, jaxbContext);
		return true;
	}

	protected Object parseRequest(HttpExchange exchange, byte[] iv, JAXBContext jaxbContext) throws IOException {
		try {
			// The whole request body is read as one XML document by a fresh unmarshaller on each
			// call.
			return jaxbContext.createUnmarshaller().unmarshal(exchange.getRequestBody());
		} catch (JAXBException ex) {
			// Wrapping the error as a ServiceException makes handle answer 400 instead of 500.
			throw new ServiceException("Invalid service message", ex);
		}
	}

	protected void sendResponse(Object response, HttpExchange exchange, int code, byte[] iv, JAXBContext jaxbContext) throws IOException {
		// Marshalling into a buffer first gives the exact length for the headers. It also means a
		// marshalling failure becomes an IOException before any status is sent.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.marshal(response, body);
		} catch (JAXBException ex) {
			throw new IOException("Cannot write service message", ex);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		// The Content-Length is the buffered byte count, so the body written below must be exactly
		// this buffer.
		exchange.sendResponseHeaders(code, body.size());
		// try-with-resources closes the response stream, which finishes the body.
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}

	/** Only protocol 1.2 messages are handled by the 1.2 handler. */
	protected void checkProtocolVersion(String version) {
		// For example, a version of "1.1" fails with "Unsupported version '1.1' for SS 1.2", and a
		// null version shows as 'null'; handle turns either into a 400.
		if (!"1.2".equals(version)) {
			throw new ServiceException("Unsupported version '" + version + "' for SS 1.2");
		}
	}
}
