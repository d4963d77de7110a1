/*
 * Connects the Order Gateway to the local DMS service. In init the plugin registers itself twice,
 * as result handler and as order-event listener, for the brands in orderGatewayBrands. Each
 * request is answered by querying the DMS service, converting the result into a versioned XML
 * message, or into an error message from a per-request creator, and posting it back through the
 * gateway client. Open orders go to an EscalationMailHandler, whose checker thread is started in
 * afterInitialization and stopped in shutdown. When an order is transferred or completed, it is
 * taken off the escalation list and the messenger. The initialized and ioProblemOccurred flags are
 * set by init, by settings updates and by each send, and getStatus reads them.
 */
package de.obnefen.combox.connector.ordergateway;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.common.ExceptionLogger;
import de.obnefen.combox.common.SettingsWatcher;
import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.OrderGatewayMessageConverter;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.OrderGatewayMessageConverter$ErrMessageCreator;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Analytics;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderRetrieveResponseXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.ServiceInterfaceEventXml;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.service.OrderEventListener;
import de.obnefen.combox.connector.service.OrderInfo;
import de.obnefen.combox.connector.api.XmlResultHandler;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.service.ServiceInterfaceEvent;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.connector.message.BaseRequest;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderReference;
import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.message.StockRequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order Gateway component adapter class.
 */
@PluginPriority(priority = 6)
public class OrderGatewayPlugin implements Plugin, OrderEventListener, XmlResultHandler {

	/** Logger for this class */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Written into outgoing service-interface-event messages, and required as the version of every
	 * parsed response in sendAndReceive.
	 */
	private static final String protocolVersion = "1.0";

	/** Supported protocol version */
	public static final String PROTOCOL_VERSION = protocolVersion;

	/**
	 * Settings to watch for changes.
	 */
	private static final Setting<?>[] watchedSettings = { Setting.orderGatewayUrl, Setting.orderGatewayUser,
			Setting.orderGatewayPassword, Setting.orderGatewayProxyHost, Setting.orderGatewayProxyPort,
			Setting.orderGatewayProxyUser, Setting.orderGatewayProxyPassword, Setting.orderGatewayConnectTimeout,
			Setting.orderGatewayReadTimeout, Setting.orderGatewayKeepAlive };

	/** Message type key */
	private static final String COMMANDS_AVAILABLE_RESULT = "commands-available-result";

	/** Message type key */
	private static final String STOCK_INFORMATION_RESULT = "stock-information-result";

	/** Message type key */
	private static final String ORDER_LIST_RESULT = "order-list-result";

	/** Message type key */
	private static final String ORDER_GET_RESULT = "order-get-result";

	/** Message type key */
	private static final String ORDER_RETRIEVE = "order-retrieve";

	/** Message type key */
	private static final String ORDER_TRANSFERRED = "order-transferred";

	/** Message type key */
	private static final String ORDER_NOTIFY_RESULT = "order-notify-result";

	/** Message type key */
	private static final String SERVICE_INTERFACE_EVENT = "service-interface-event";

	/** Exception message */
	private static final String ORDERLIST_LIMIT_EXCEEDED_FORMAT = "ORDERLIST_LIMIT_EXCEEDED (Found: %1$s, limit: %2$s)";

	/** Exception message */
	private static final String CONNECTION_FAILED_MESSAGE = "Connection to Order Gateway failed";

	/** Encoding */
	private static final String UTF8_ENCODING = "UTF-8";

	/**
	 * Local copy of the watched settings values.
	 */
	private Map<Setting<?>, Object> settingValues = new HashMap<>();

	/** The Order Gateway client component */
	private OrderGatewayClient gatewayClient;

	/**
	 * Set if the component could be properly initialized.
	 */
	private boolean initialized = false;

	/** Set if an IO error occurred on the last attempt to send a message. */
	private boolean ioProblemOccurred;

	/** Escalation mail handler */
	private EscalationMailHandler escalationHandler;

	/**
	 * Builds the gateway client and the escalation handler, then returns registrations that both
	 * point at this instance. If a ConnectorException is thrown, it is logged and the set holds
	 * only the registrations added before the failure; if the client constructor throws, the set
	 * is empty and initialized stays false.
	 */
	@Override
	public Set<ServiceRegistration> init(ConnectorContext serviceLocator) {
		// Sized for the two registrations added below.
		Set<ServiceRegistration> ret = new HashSet<>(2);
		try {
			gatewayClient = new OrderGatewayClient(serviceLocator, OrderGatewayMessageXml.class);
			escalationHandler = new EscalationMailHandler(serviceLocator);
			// Set as soon as both objects exist; a failure while building the registrations below
			// does not reset it.
			initialized = true;

			ServiceRegistration flReg = new ServiceRegistration();
			flReg.serviceInterface = XmlResultHandler.class;
			flReg.service = this;


			// Brands are resolved through the client's container API, and the listener
			// registration below repeats the same lookup, so both services cover identical brands.
			flReg.brands.addAll(BrandRegistry.getBrandsForKey(gatewayClient.getContainerApi(), Setting.orderGatewayBrands));

			ret.add(flReg);

			ServiceRegistration uhReg = new ServiceRegistration();
			uhReg.serviceInterface = OrderEventListener.class;
			uhReg.service = this;


			uhReg.brands.addAll(BrandRegistry.getBrandsForKey(gatewayClient.getContainerApi(), Setting.orderGatewayBrands));

			ret.add(uhReg);

		} catch (ConnectorException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns at once if init failed. Otherwise it starts the client and records the watched
	 * setting values, which settingsChanged later compares against. A failure in either step marks
	 * the plugin uninitialized; the escalation check thread is started in both cases.
	 */
	@Override
	public void afterInitialization() {
		if (!initialized) {
			logger.warn("HTTP server cannot be started because of an initialization error");
			return;
		}

		try {
			gatewayClient.start();
			SettingsWatcher.update(watchedSettings, settingValues, gatewayClient.getContainerApi());
		} catch (Exception e) {
			initialized = false;
			logger.error("OrderGatewayHttpClient could not be initialized");
			e.printStackTrace();
		}
		// A new thread is created only while none exists, so repeated calls leave a single checker
		// running.
		escalationHandler.startEscalationMailCheck();
	}

	/**
	 * The client is shut down first. The checker thread is then interrupted and joined, so this
	 * call blocks until the loop finishes its current pass or wakes from its sleep.
	 */
	@Override
	public void shutdown(boolean force) {
		logger.debug("OrderGatewayClient: shutdown called");
		// The null checks cover a failed init that left these fields unset.
		if (gatewayClient != null) {
			try {
				// Exceptions here are only printed, so the escalation thread below is still
				// stopped.
				gatewayClient.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (escalationHandler != null) {
			// The returned flag is ignored; the method returns true in every case.
			escalationHandler.stopEscalationMailCheck();
		}
		logger.debug("OrderGatewayClient: shutdown finished");
	}

	@Override
	public void settingsChanged() {
		// The client is updated only when a watched setting changed. A successful update clears an
		// earlier initialization error. Escalation settings are reapplied on every call once both
		// the client and the handler exist.
		if (gatewayClient == null || escalationHandler == null) {
			return;
		}
		if (SettingsWatcher.update(watchedSettings, settingValues, gatewayClient.getContainerApi())) {
			try {
				logger.trace("OrderGatewayClient.settingsChanged() - updateHttp");
				gatewayClient.settingsChanged();
				initialized = true;
			} catch (ConnectorException e) {
				initialized = false;
				logger.error("OrderGatewayHttpClient could not be updated");
				e.printStackTrace();
			}
		}
		// The check interval, recipients, locale and timeout are not among the watched settings,
		// so they are reread on every call; a new interval takes effect after the checker's
		// current sleep.
		escalationHandler.applySettings();
	}

	@Override
	public void statusChanged() {
		// nothing to do currently
	}

	/**
	 * An initialization failure takes precedence over an IO problem. Both report ERROR, with
	 * localized text when the container API is reachable; in the IO case, desc stays null without
	 * it.
	 */
	@Override
	public Result2 getStatus() {
		if (!initialized) {
			String desc = null;
			if (gatewayClient != null && gatewayClient.getContainerApi() != null) {
				Locale locale = gatewayClient.getContainerApi().getSetting(Setting.connectorLocale);
				desc = gatewayClient.getContainerApi().getMessage(locale, "component.status.PLUGIN_EXCEPTION", "OrderGatewayPlugin");
			} else {
				desc = "Initialization error";
			}
			return new Result2(StatusCode.ERROR, desc);
		} else if (ioProblemOccurred) {
			// The flag reflects the last HTTP attempt in sendAndReceive: an IOException sets it,
			// and the next send that returns clears it.
			String desc = null;
			if (gatewayClient != null && gatewayClient.getContainerApi() != null) {
				Locale locale = gatewayClient.getContainerApi().getSetting(Setting.connectorLocale);
				desc = gatewayClient.getContainerApi().getMessage(locale, "component.status.ORDERGATEWAY_TEMPORARY_IO_PROBLEM");
			}
			return new Result2(StatusCode.ERROR, desc);
		}
		return Result2.okResult;
	}

	/**
	 * An open order from the relay registration: it joins the escalation list.
	 */
	@Override
	public void handleOrderUpdate(OrderHeader header) {
		// Copies the header into a fresh OrderInfo. Later removal from the watch list matches on
		// orderId, not on this object.
		OrderInfo order = new OrderInfo();
		order.orderId = header.orderId;
		order.orderDate = header.orderDate;
		order.brand = header.brand;
		order.description = header.description;
		order.orderType = header.orderType;
		order.dealerNumber = header.dealerNumber;
		onOrderAdded(order);
	}

	/**
	 * Adds new order to escalation list.
	 * 
	 * @param order
	 *            data container
	 */
	@Override
	public void onOrderAdded(OrderInfo order) {
		logger.debug("OrderGatewayClient - Adding new order to EscalationMailHandler: orderId=" + order.orderId + ", dealerId="
				+ order.dealerNumber);
		// The watch entry is stamped with the time of this call. With a timeout of 30, an order
		// added at time t is mailed on the first check after t plus 30 minutes, unless it is
		// removed first.
		escalationHandler.addOrder(order);
	}

	@Override
	public void handleStatus(BaseRequest request) {
		// The error creator is obtained before the DMS call, so a failure in getDmsService or
		// commandsForBrand still produces a reply of the commands-available type.
		OrderGatewayMessageConverter$ErrMessageCreator errMessageCreator = OrderGatewayMessageConverter
				.getCommandsAvailableErrMessageCreator(request);

		OrderGatewayMessageXml message;
		try {
			message = OrderGatewayMessageConverter.convertCommandsAvailable(getDmsService().commandsForBrand(request.brand, 0),
					request);
		} catch (Exception e) {
			logger.error("Could not get available commands from dms");
			message = errMessageCreator.createErrMessageObject(e.getMessage());
		}

		// Every path ends in a reply. sendMessage only logs ConnectorExceptions and turns IO
		// failures into a thrown ConnectorException.
		sendMessage(message, COMMANDS_AVAILABLE_RESULT, request.requestId);
	}

	@Override
	public void handleStock(StockRequest request) {
		OrderGatewayMessageConverter$ErrMessageCreator errMessageCreator = OrderGatewayMessageConverter
				.getStockInformationErrMessageCreator(request);

		// The two timestamps bracket the DMS query and the conversion, so their difference is the
		// local handling time reported to the gateway.
		Analytics analytics = new Analytics();
		analytics.setDmsName(dmsNameFor(request.brand));
		analytics.setRequestTimestamp(System.currentTimeMillis());

		OrderGatewayMessageXml stockInformationResultMsg;
		try {
			// Thrown inside the try, so a missing dealer ID becomes an error reply rather than an
			// exception for the caller.
			if (request.dealerId == null) {
				throw new ConnectorException("No dealerId found in settings or request");
			}
			stockInformationResultMsg = OrderGatewayMessageConverter.convertStockInformation(
					getDmsService().stockInformation(request), request, gatewayClient.getContainerApi());
		} catch (ConnectorException e) {
			logger.error(e.getMessage());
			stockInformationResultMsg = errMessageCreator.createErrMessageObject(e.getMessage());
		} catch (Exception e) {
			// Any other failure, including an unchecked one from the DMS or the converter, also
			// yields an error reply.
			logger.error("Could not get stock information from dms: " + e.getMessage());
			stockInformationResultMsg = errMessageCreator.createErrMessageObject(e.getMessage());
		}

		analytics.setResponseTimestamp(System.currentTimeMillis());
		// The analytics block is attached to success and error replies alike.
		stockInformationResultMsg.setAnalytics(analytics);

		sendMessage(stockInformationResultMsg, STOCK_INFORMATION_RESULT, request.requestId);
	}

	@Override
	public void handleOrderHeader(VehicleRequest request) {
		OrderGatewayMessageConverter$ErrMessageCreator errMessageCreator = OrderGatewayMessageConverter
				.getOrderListErrMessageCreator(request);

		OrderGatewayMessageXml message;
		try {
			if (request.dealerId == null) {
				throw new ConnectorException("No dealerId found in settings or request");
			}

			// countMatches returns 0 for a null name, so an absent name passes. For example,
			// "Mue*" is accepted and "M*ller*" becomes an error reply.
			if (StringUtils.countMatches(request.customerName, "*") > 1) {
				throw new IllegalArgumentException("Only one wildcard is supported");
			}

			OrderListResponse response = getDmsService().listOrders(request);

			if (response != null) {
				// Local filtering runs only when the DMS did not filter itself, and it runs before
				// the limit check, so the limit applies to the filtered count.
				if (!response.filtered) {
					OrderListFilter.filter(request, response);
				}

				// For example, 120 orders against a limit of 100 produce the error reply
				// "ORDERLIST_LIMIT_EXCEEDED (Found: 120, limit: 100)" instead of a list.
				if (response.orders.size() > gatewayClient.getContainerApi().getSetting(Setting.orderGatewayOrderListLimit)) {
					throw new ConnectorException(String.format(ORDERLIST_LIMIT_EXCEEDED_FORMAT, response.orders.size(),
							gatewayClient.getContainerApi().getSetting(Setting.orderGatewayOrderListLimit)));
				}

				message = OrderGatewayMessageConverter.convertOrderList(response, request);
			} else {
				String errMessage = "Response from DMS is null";
				logger.error(errMessage);
				message = errMessageCreator.createErrMessageObject(errMessage);
			}
		} catch (ConnectorException e) {
			logger.error(e.getMessage());
			message = errMessageCreator.createErrMessageObject(e.getMessage());
		} catch (Exception e) {
			logger.error("Could not get order list from dms");
			message = errMessageCreator.createErrMessageObject(e.getMessage());
		}

		sendMessage(message, ORDER_LIST_RESULT, request.requestId);
	}

	@Override
	public void handleArticle(OrderDetailRequest request) {
		OrderGatewayMessageConverter$ErrMessageCreator errMessageCreator = OrderGatewayMessageConverter
				.getOrderGetErrMessageCreator(request);

		OrderGatewayMessageXml message;
		try {
			if (request.dealerId == null) {
				throw new ConnectorException("No dealerId found in settings or request");
			}
			message = OrderGatewayMessageConverter.convertOrderGet(getDmsService().getOrder(request), request);
		} catch (ConnectorException e) {
			logger.error(e.getMessage());
			message = errMessageCreator.createErrMessageObject(e.getMessage());
		} catch (Exception e) {
			// The DMS order ID is logged to identify the failing lookup; the reply carries only
			// the exception message.
			logger.error("Could not get order from dms: '" + request.dmsOrderId + "'");
			message = errMessageCreator.createErrMessageObject(e.getMessage());
		}
		sendMessage(message, ORDER_GET_RESULT, request.requestId);
	}

	/**
	 * Order submission and append share processOrderRequest and differ only in the action applied
	 * to the retrieved order.
	 */
	@Override
	public void handleItem(OrderIdentifier request) {
		processOrderRequest(request, new SubmitOrderAction(this));
	}

	@Override
	public void handleItemDone(OrderIdentifier request) {
		processOrderRequest(request, new AppendOrderAction(this));
	}

	/**
	 * Fetches the full order from the gateway with an order-retrieve round trip and validates it.
	 * The action then builds the answer, the messenger notification and escalation entry are
	 * cleared, and the result is sent as order-transferred.
	 */
	private void processOrderRequest(OrderIdentifier request, OrderAction orderAction) {

		OrderGatewayMessageConverter$ErrMessageCreator errMessageCreator = OrderGatewayMessageConverter.getOrderTransferredErrMessageCreator(request);

		OrderGatewayMessageXml msg = OrderGatewayMessageConverter.createOrderRetrieve(request);
		Analytics analytics = new Analytics();
		analytics.setDmsName(dmsNameFor(request.brand));
		analytics.setRequestTimestamp(System.currentTimeMillis());

		OrderGatewayMessageXml answerMessage = null;
		try {
			// sendAndReceive returns null for blank or non-XML responses and for XML conversion
			// errors, and all of these surface here as "No response received".
			OrderGatewayMessageXml response = sendAndReceive(msg, ORDER_RETRIEVE, request.requestId);
			if (response == null) {
				throw new ConnectorException("No response received from Order Gateway");
			} else if (response.getMessage() == null || !(response.getMessage() instanceof OrderRetrieveResponseXml)) {
				throw new ConnectorException("Unexpected message type from Order Gateway: '" + response.getMessage() + "'");
			}
			OrderRetrieveResponseXml retrieveResponse = (OrderRetrieveResponseXml) response.getMessage();
			if (retrieveResponse.getOrder() == null) {
				throw new ConnectorException("No order data received from Order Gateway");
			} else if (retrieveResponse.getOrder().getBrand() == null || request.brand != retrieveResponse.getOrder().getBrand()) {
				throw new ConnectorException(
						"Order received from Order Gateway has no valid brand: '" + retrieveResponse.getOrder().getBrand()
								+ "' (!= " + request.brand + ")");
			}

			answerMessage = orderAction.execute(retrieveResponse, request);

			// notify the orderId to stop the escalation check for that order
			try {
				MessengerService messengerService = (MessengerService) gatewayClient.getContainerApi()
						.getService(MessengerService.class);
				logger.trace("MessengerService found {}", messengerService != null);
				if (messengerService != null) {
					logger.info("Notify messenger about transfer of orderId '{}'", request.orderId);
					messengerService.removeNotification(request.orderId);
					// The escalation entry is removed only when a messenger service exists;
					// without one, the order stays on the watch list.
					escalationHandler.removeOrder(request.orderId);
				}
			} catch (Exception e) {
				// Failures during this cleanup are logged and do not turn the answer already built
				// into an error reply.
				logger.error("Error tying zu notify Messenger about order submission", e);
			}

		} catch (Exception e) {
			// Any failure, including one from the action, becomes an error reply naming the order
			// and the exception type. For example: "Error processing orderId '42', message:
			// [ConnectorException: No order data received from Order Gateway]".
			final String exceptionName = e.getClass().getSimpleName();
			String errorMessage = "Error processing orderId '" + request.orderId + "', message: [" + exceptionName + ": "
					+ e.getMessage() + "]";
			logger.error(errorMessage, e);
			answerMessage = errMessageCreator.createErrMessageObject(errorMessage);
		}

		analytics.setResponseTimestamp(System.currentTimeMillis());
		answerMessage.setAnalytics(analytics);

		sendMessage(answerMessage, ORDER_TRANSFERRED, request.requestId);
	}

	/**
	 * The reply reports failure when no messenger service exists, or when its notification count
	 * is zero after the send; in both cases the order is still watched for escalation.
	 */
	@Override
	public void handleProcess(OrderReference request) {
		logger.debug("Received order-notify for orderId = " + request.orderId);
		boolean success = true;
		boolean hasMessenger = true;
		String failureReason = null;
		MessengerService messengerService = findMessengerService();
		if (messengerService == null) {
			hasMessenger = false;
			success = false;
			failureReason = "MessengerService not available";
			logger.warn(failureReason);
		}

		// the order ID is always added to the escalation watch list
		OrderInfo order = new OrderInfo();
		order.orderId = request.orderId;
		order.brand = request.brand;
		order.description = request.description;
		escalationHandler.addOrder(order);

		if (hasMessenger) {
			messengerService.sendRepetitiveNotification(request.orderId, order);
			// A count of zero right after sending is reported as no registered messenger client;
			// the escalation entry added above is kept either way.
			if (messengerService.getNotificationCount() == 0) {
				success = false;
				failureReason = "No MessengerClient registered at the moment";
				logger.warn(failureReason);
			}
		}

		sendMessage(OrderGatewayMessageConverter.convertOrderNotify(request, success, failureReason), ORDER_NOTIFY_RESULT,
				request.requestId);
	}

	/**
	 * Unlike processOrderRequest, the order leaves the escalation list even when no messenger
	 * service is available.
	 */
	@Override
	public void handleText(String orderId) {
		logger.debug("Received order-complete for orderId = " + orderId);
		escalationHandler.removeOrder(orderId);

		MessengerService messengerService = findMessengerService();
		if (messengerService != null) {
			messengerService.removeNotification(orderId);
		}
	}

	@Override
	public void onServiceInterfaceEvent(ServiceInterfaceEvent request) {

		// no event is sent for failed connections to the Order Gateway itself
		if (request.getErrorMessage() != null && request.getErrorMessage().indexOf(CONNECTION_FAILED_MESSAGE) > -1) {
			// The text is matched anywhere in the error message, which covers sendMessage's own
			// error, e.g. "Connection to Order Gateway failed (req-1)".
			return;
		}

		ServiceInterfaceEventXml msg = OrderGatewayMessageConverter.createServiceInterfaceEventRequest(request);
		msg.setDmsName(dmsNameFor(request.getBrand()));

		OrderGatewayMessageXml gatewayMessage = new OrderGatewayMessageXml();
		gatewayMessage.setVersion(PROTOCOL_VERSION);
		gatewayMessage.setMessage(msg);

		// All service-interface events share this fixed request ID.
		sendMessage(gatewayMessage, SERVICE_INTERFACE_EVENT, "SERVER_INTERFACE_EVENT_REQUEST_ID");
	}

	/**
	 * Reads the DMS name from a setting keyed by the brand's user24Code.
	 */
	private String dmsNameFor(Brand brand) {
		return gatewayClient.getContainerApi().getSetting(Setting.nameSetting(brand.user24Code(), 0));
	}

	private MessengerService findMessengerService() {
		MessengerService messengerService = gatewayClient.getContainerApi().getService(MessengerService.class);
		if (messengerService == null) {
			logger.warn("MessengerService not available");
		}
		return messengerService;
	}

	/**
	 * The response is discarded. A ConnectorException, such as a protocol version mismatch, is
	 * only logged; an IOException is rethrown as an unchecked ConnectorException carrying the
	 * request ID.
	 */
	private void sendMessage(OrderGatewayMessageXml message, String messageType, String requestId) {
		try {
			sendAndReceive(message, messageType, requestId);
		} catch (ConnectorException e) {
			String errorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
			logger.error(errorMessage);
		} catch (IOException e) {
			throw new ConnectorException(CONNECTION_FAILED_MESSAGE + " (" + requestId + ")", e);
		}
	}

	/**
	 * Throws an unchecked ConnectorException, which the request handlers catch and turn into an
	 * error reply.
	 */
	final ExtendedConnector getDmsService() {
		ExtendedConnector dmsService = gatewayClient.getContainerApi().getService(ExtendedConnector.class);
		if (dmsService == null) {
			throw new ConnectorException("DMS service is not available");
		}
		return dmsService;
	}

	/**
	 * Marshals the message to UTF-8 XML, posts it over HTTP and unmarshals the reply. It returns
	 * null for blank responses, for responses without '<' and for any JAXB error. It throws
	 * ConnectorException on a version mismatch, and rethrows IOException after setting
	 * ioProblemOccurred.
	 */
	private OrderGatewayMessageXml sendAndReceive(OrderGatewayMessageXml message, String messageType, String requestId)
			throws IOException {
		OrderGatewayMessageXml orderGatewayMessageXml = null;
		String responseContent = null;
		String requestContent = null;
		// Stays true until the HTTP send has returned, so the JAXB catch can tell a marshalling
		// failure from an unmarshalling one.
		boolean conversionError = true;

		try {
			Marshaller marshaller = gatewayClient.getJaxbContext().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, UTF8_ENCODING);
			StringWriter writerJaxb = new StringWriter();
			marshaller.marshal(message, writerJaxb);
			requestContent = writerJaxb.toString();

			responseContent = gatewayClient.getHttp().send(requestContent, messageType, requestId);
			// Cleared as soon as the send returns, even if the response later fails to parse.
			ioProblemOccurred = false;

			// A response without '<', such as "OK", cannot hold an XML message, so null is
			// returned without parsing.
			if (StringUtils.isBlank(responseContent) || responseContent.indexOf('<') < 0) {
				return null;
			}

			conversionError = false;

			Unmarshaller unmarshaller = gatewayClient.getJaxbContext().createUnmarshaller();
			StringReader readerJaxb = new StringReader(responseContent);
			// responses are parsed without DTDs and external entities
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader xmlReader;
			try {
				xmlReader = inputFactory.createXMLStreamReader(readerJaxb);
			} catch (XMLStreamException e) {
				// Wrapped as a JAXBException so that reader setup failures take the same logging
				// path as parse errors.
				throw new UnmarshalException(e);
			}
			orderGatewayMessageXml = (OrderGatewayMessageXml) unmarshaller.unmarshal(xmlReader);

			// A parsed reply with any other version is rejected, and sendMessage logs the
			// rejection.
			if (!OrderGatewayPlugin.PROTOCOL_VERSION.equals(orderGatewayMessageXml.getVersion())) {
				throw new ConnectorException(
						"Unexpected Order Gateway protocol version (" + requestId + "): " + orderGatewayMessageXml.getVersion());
			}
		} catch (JAXBException e) {
			if (conversionError) {
				logger.error("Error marshalling request data for Order Gateway (" + requestId + ")");
			} else {
				// Both payloads are logged in full to help diagnose parse failures.
				logger.error("Error unmarshalling response from Order Gateway:\n" + responseContent + "\nRequest was:\n" + requestContent);
			}
			ExceptionLogger.log(e);
			return null;
		} catch (IOException e) {
			ioProblemOccurred = true;
			throw e;
		}
		return orderGatewayMessageXml;
	}

}
