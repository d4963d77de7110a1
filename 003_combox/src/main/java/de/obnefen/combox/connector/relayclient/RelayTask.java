/*
 * Runs one request received from the relay connection on a pool thread and turns it into at most
 * one reply message. run calls processRequest, which picks a handler by the runtime type of the
 * request action. Each handler copies the action's fields into a connector DTO, passes the DTO to
 * a service looked up from the container, and builds a response action. The reply carries the
 * request's requestId and is put on the outgoing queue shared through the RelayClientContext.
 * Exceptions thrown by a handler become ERROR replies, and the context's last-request-failed flag
 * is updated after every request.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.support.Market;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.api.LogEntry;
import de.obnefen.combox.connector.api.LogService;
import de.obnefen.combox.connector.api.OrderListener;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.connector.api.XmlResultHandler;
import de.obnefen.combox.connector.api.OrderObserver;
import de.obnefen.combox.connector.api.SettingDto;
import de.obnefen.combox.connector.api.SettingsProvider;
import de.obnefen.combox.connector.api.StockRequestHandler;
import de.obnefen.combox.connector.api.StockQuery;
import de.obnefen.combox.connector.api.StockItem;
import de.obnefen.combox.connector.message.BaseRequest;
import de.obnefen.combox.connector.message.Extension;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderReference;
import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.relayclient.message.AbstractAction;
import de.obnefen.combox.connector.relayclient.message.CommandsAvailableAction;
import de.obnefen.combox.connector.relayclient.message.ListLogAction;
import de.obnefen.combox.connector.relayclient.message.ListLogResultAction;
import de.obnefen.combox.connector.relayclient.message.ListSettingsAction;
import de.obnefen.combox.connector.relayclient.message.ListSettingsResultAction;
import de.obnefen.combox.connector.relayclient.message.OfferRequestAction;
import de.obnefen.combox.connector.relayclient.message.OrderAppendAction;
import de.obnefen.combox.connector.relayclient.message.OrderCompleteAction;
import de.obnefen.combox.connector.relayclient.message.OrderGetAction;
import de.obnefen.combox.connector.relayclient.message.OrderListAction;
import de.obnefen.combox.connector.relayclient.message.OrderNotifyAction;
import de.obnefen.combox.connector.relayclient.message.OrderSubmissionAction;
import de.obnefen.combox.connector.relayclient.message.OrderTransferAction;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;
import de.obnefen.combox.connector.relayclient.message.ResponseAction;
import de.obnefen.combox.connector.relayclient.message.Setting;
import de.obnefen.combox.connector.relayclient.message.StockInformationAction;
import de.obnefen.combox.connector.relayclient.message.StockQueryAction;
import de.obnefen.combox.connector.relayclient.message.StockQueryResultAction;
import de.obnefen.combox.connector.relayclient.message.UpdateSettingsAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelayTask implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(RelayTask.class);

    /**
     * The request being handled. TaskDispatcher reads it back through getMessage to log tasks that
     * were never run or to answer rejected ones.
     */
    private RelayMessage message;

    /**
     * Shared client state: the outgoing message queue, the container API used for services,
     * settings and dealer configuration, and the last-request-failed flag.
     */
    private RelayClientContext context;

    RelayTask(final RelayMessage message, final RelayClientContext clientContext) {
        // Message, action and context are each checked before they are stored. The catch blocks in
        // processRequest call getClass on the action and have no null guard of their own.
        RelayMessageUtils.requireNonNull(message, "task");
        RelayMessageUtils.requireNonNull(message.action, "task.action");
        RelayMessageUtils.requireNonNull(clientContext, "clientContext");

        this.message = message;
        this.context = clientContext;
    }

    @Override
    public void run() {
        try {
            final RelayMessage responseMessage = processRequest();
            if (responseMessage != null) {
                logger.trace("Putting '{}' into queue", responseMessage.action != null ? responseMessage.action.getClass().getSimpleName() : null);
                // This is the same queue TaskDispatcher.rejectTask writes to, so the relay gets a
                // reply keyed by requestId whether the task ran or was rejected.
                this.context.messageQueue.put(responseMessage);
            }
        }
        catch (final InterruptedException e1) {
            // put can wait and be interrupted, for example when TaskDispatcher.close calls
            // shutdownNow. The reply is then dropped, and the interrupt flag is restored so the
            // pool thread still sees it.
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Dispatch is an instanceof chain. A new action type needs its own branch here, or it falls
     * through to the unsupported-action ERROR reply.
     */
    private RelayMessage processRequest() {
        final AbstractAction requestAction = this.message.action;
        AbstractAction responseAction = null;
        // Set only when a handler throws, and stored in the context by the finally block.
        // Unsupported actions and the centralized-connector refusals in handleOrderNotify and
        // handleOrderComplete return ERROR replies without throwing, so they leave the flag false.
        boolean error = false;

        try {
            if (requestAction instanceof StockQueryAction) {
                responseAction = handleStockQuery((StockQueryAction) requestAction);
            }
            else if (requestAction instanceof OfferRequestAction) {
                responseAction = handleOfferRequest((OfferRequestAction) requestAction);
            }
            else if (requestAction instanceof OrderSubmissionAction) {
                responseAction = handleOrderSubmission((OrderSubmissionAction) requestAction);
            }
            else if (requestAction instanceof ListSettingsAction) {
                responseAction = handleListSettings((ListSettingsAction) requestAction);
            }
            else if (requestAction instanceof UpdateSettingsAction) {
                responseAction = handleUpdateSettings((UpdateSettingsAction) requestAction);
            }
            else if (requestAction instanceof ListLogAction) {
                responseAction = handleListLog((ListLogAction) requestAction);
            }
            else if (requestAction instanceof CommandsAvailableAction) {
                responseAction = handleCommandsAvailable((CommandsAvailableAction) requestAction);
            }
            else if (requestAction instanceof StockInformationAction) {
                responseAction = handleStockInformation((StockInformationAction) requestAction);
            }
            else if (requestAction instanceof OrderListAction) {
                responseAction = handleOrderList((OrderListAction) requestAction);
            }
            else if (requestAction instanceof OrderGetAction) {
                responseAction = handleOrderGet((OrderGetAction) requestAction);
            }
            else if (requestAction instanceof OrderTransferAction) {
                responseAction = handleOrderTransfer((OrderTransferAction) requestAction);
            }
            else if (requestAction instanceof OrderAppendAction) {
                responseAction = handleOrderAppend((OrderAppendAction) requestAction);
            }
            else if (requestAction instanceof OrderNotifyAction) {
                responseAction = handleOrderNotify((OrderNotifyAction) requestAction);
            }
            else if (requestAction instanceof OrderCompleteAction) {
                responseAction = handleOrderComplete((OrderCompleteAction) requestAction);
            }
            else {
                final String errorString = "Unsupported action of type '" + (requestAction != null ? requestAction.getClass().getName() : null) + "'";
                logger.error(errorString);
                responseAction = errorResponse(errorString);
            }
        }
        catch (final ServiceException ex) {
            // This catch must stay ahead of the Throwable catch, or ServiceException would never
            // reach it.
            error = true;

            // The log line stops after the action type, and the exception itself goes to the
            // logger; the exception text and its cause's message are appended only for the reply.
            // Example: requestId 42 with no stock service registered gives "ServiceException for
            // requestId: 42, action type: StockQueryAction: Service 'StockRequestHandler' not
            // available, cannot process task".
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("ServiceException for requestId: ");
            messageBuilder.append(this.message.requestId).append(", action type: ");
            messageBuilder.append(requestAction.getClass().getSimpleName()).append(": ");
            logger.error(messageBuilder.toString(), ex);

            messageBuilder.append(ex.getMessage());
            // The cause's text is added only when there is a cause and it has a message, so no
            // literal "null" appears in the reply.
            if ((ex.getCause() != null) && (ex.getCause().getMessage() != null)) {
                messageBuilder.append(" : ").append(ex.getCause().getMessage());
            }

            responseAction = errorResponse(messageBuilder.toString());
        }
        catch (final Throwable ex) {
            // This also catches runtime exceptions and Errors, such as a NullPointerException from
            // a missing item list, so the relay still gets a reply. That reply uses the full class
            // name and the exception message.
            error = true;
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("Unexpected error for requestId: ");
            messageBuilder.append(this.message.requestId).append(", request action type: ");
            messageBuilder.append(requestAction.getClass().getName());
            logger.error(messageBuilder.toString(), ex);

            responseAction = errorResponse(messageBuilder.toString() + " " + ex.getMessage());
        }
        finally {
            // Runs on every path, so the context always reflects the most recent request processed
            // by any task.
            this.context.setLastRequestFailed(error);
        }

        RelayMessage responseMessage = null;
        if (responseAction != null) {
            // The reply reuses the incoming requestId so the relay can match it to its request.
            responseMessage = RelayMessageUtils.createMessageWithId(this.message.requestId, responseAction);
        }
        return responseMessage;
    }


    /**
     * Runs a stock query synchronously and returns per-item results. The result is read back from
     * request.stockItems after the call. The handler must therefore report availability, units,
     * price, currency, comment and shipping date by filling in the StockItem objects it was given.
     */
    private StockQueryResultAction handleStockQuery(final StockQueryAction stockQuery) {
        // The service is looked up first, so a missing handler fails before any mapping is done.
        final StockRequestHandler stockInfoProvider = getService(StockRequestHandler.class);

        final StockQuery request = new StockQuery();
        request.brand = Brand.getByUser24(stockQuery.brand);
        request.market = Market.getByUser24(stockQuery.market);
        request.dealerAccountLogin = stockQuery.dealerAccountLogin;
        request.dealerNumber = stockQuery.dealerNumber;
        request.customerNumber = stockQuery.customerNumber;
        request.orderType = stockQuery.orderType;
        request.customerContract = stockQuery.customerContract;

        // A null item list throws a NullPointerException here, which processRequest turns into an
        // ERROR reply.
        request.stockItems = new ArrayList<>(stockQuery.stockItems.size());
        for (final StockQueryAction.StockQueryItem queryStockItem : stockQuery.stockItems) {
            final StockItem requestItem = new StockItem();
            requestItem.itemId = queryStockItem.itemId;
            requestItem.articleId = queryStockItem.articleId;
            // The requested quantity goes into unitsRequested. The units sent back later come from
            // the handler's units field instead.
            requestItem.unitsRequested = queryStockItem.units;
            request.stockItems.add(requestItem);
        }

        stockInfoProvider.handleStockRequest(request);

        final StockQueryResultAction result = new StockQueryResultAction();
        result.stockItems = new ArrayList<>(request.stockItems.size());
        for (final StockItem stockItem : request.stockItems) {
            final StockQueryResultAction.StockResultItem resultItem = new StockQueryResultAction.StockResultItem();
            resultItem.itemId = stockItem.itemId;
            resultItem.articleId = stockItem.articleId;
            resultItem.available = stockItem.available;
            resultItem.units = stockItem.units;
            resultItem.pricePerUnitNet = stockItem.pricePerUnitNet;
            resultItem.currency = stockItem.currency;
            resultItem.comment = stockItem.comment;
            resultItem.immediately = stockItem.immediately;
            // A null shippingOn leaves expectedDeliveryOn null. Otherwise shippingOnIncludesTime
            // chooses formatUtcDateTime over formatUtcDate, so the same value is sent with or
            // without a time part.
            if (stockItem.shippingOn != null) {
                if (stockItem.shippingOnIncludesTime) {
                    resultItem.expectedDeliveryOn = UtcDates.formatUtcDateTime(stockItem.shippingOn);
                }
                else {
                    resultItem.expectedDeliveryOn = UtcDates.formatUtcDate(stockItem.shippingOn);
                }
            }
            result.stockItems.add(resultItem);
        }

        return result;
    }


    /**
     * Offers and orders share OrderHeader and are told apart only by requestType. OK means the
     * provider accepted the call without an exception.
     */
    private ResponseAction handleOfferRequest(final OfferRequestAction offerRequest) {
        final OrderListener offerInfoProvider = getService(OrderListener.class);

        final OrderHeader offerRequestDTO = new OrderHeader();
        // REQUEST marks this header as an offer. handleOrderSubmission fills the same fields but
        // sets ORDER.
        offerRequestDTO.orderType = OrderType.REQUEST;
        offerRequestDTO.orderId = offerRequest.orderId;
        offerRequestDTO.dealerAccountLogin = offerRequest.dealerAccountLogin;
        offerRequestDTO.brand = Brand.getByUser24(offerRequest.brand);
        offerRequestDTO.market = Market.getByUser24(offerRequest.market);
        offerRequestDTO.dealerNumber = offerRequest.dealerNumber;
        offerRequestDTO.token = offerRequest.token;
        offerRequestDTO.description = offerRequest.description;

        // Offers go to OrderListener.processOrder, while orders go to a separate service,
        // OrderObserver.
        offerInfoProvider.processOrder(offerRequestDTO);

        final ResponseAction result = new ResponseAction();
        result.code = ResponseAction.ResponseCode.OK;
        return result;
    }


    /**
     * Builds the same header as handleOfferRequest but with type ORDER and passes it to
     * OrderObserver.onOrder. The OK reply only means onOrder returned without throwing.
     */
    private ResponseAction handleOrderSubmission(final OrderSubmissionAction orderSubmission) {
        final OrderObserver orderSubmissionService = getService(OrderObserver.class);

        final OrderHeader orderSubmissionDTO = new OrderHeader();
        orderSubmissionDTO.orderType = OrderType.ORDER;
        orderSubmissionDTO.orderId = orderSubmission.orderId;
        orderSubmissionDTO.dealerAccountLogin = orderSubmission.dealerAccountLogin;
        orderSubmissionDTO.brand = Brand.getByUser24(orderSubmission.brand);
        orderSubmissionDTO.dealerNumber = orderSubmission.dealerNumber;
        orderSubmissionDTO.market = Market.getByUser24(orderSubmission.market);
        orderSubmissionDTO.token = orderSubmission.token;
        orderSubmissionDTO.description = orderSubmission.description;

        orderSubmissionService.onOrder(orderSubmissionDTO);

        final ResponseAction result = new ResponseAction();
        result.code = ResponseAction.ResponseCode.OK;
        return result;
    }


    /**
     * Returns every setting the SettingsProvider reports, copying name, value and changed flag
     * into the relay's Setting type.
     */
    private ListSettingsResultAction handleListSettings(final ListSettingsAction listSettings) {
        final SettingsProvider settingsProvider = getService(SettingsProvider.class);
        final Set<SettingDto> settings = settingsProvider.getSettings();

        final ListSettingsResultAction result = new ListSettingsResultAction();
        // The result is a HashSet, so the relay receives the settings in no particular order. A
        // null set from the provider throws here and becomes an ERROR reply.
        result.settings = new HashSet<>(settings.size());
        for (final SettingDto settingDTO : settings) {
            final Setting setting = new Setting();
            setting.name = settingDTO.name;
            setting.value = settingDTO.value;
            setting.changed = settingDTO.changed;
            result.settings.add(setting);
        }

        return result;
    }


    /**
     * Only name and value are passed on; the changed flag in the message is not used. A null value
     * is forwarded unchanged.
     */
    private ResponseAction handleUpdateSettings(final UpdateSettingsAction updateSettings) {
        final SettingsProvider settingsProvider = getService(SettingsProvider.class);

        final Set<SettingDto> settings = new HashSet<>();
        for (final Setting setting : updateSettings.settings) {
            // Entries without a name are dropped. If every entry is unnamed or the list is empty,
            // updateSettings is still called, with an empty set.
            if (setting.name != null) {
                final SettingDto settingDTO = new SettingDto();
                settingDTO.name = setting.name;
                settingDTO.value = setting.value;
                settings.add(settingDTO);
            }
        }

        settingsProvider.updateSettings(settings);

        final ResponseAction result = new ResponseAction();
        result.code = ResponseAction.ResponseCode.OK;
        return result;
    }


    private ListLogResultAction handleListLog(final ListLogAction listLog) {
        final LogService logProvider = getService(LogService.class);

        // The filter arguments are passed through unchanged. Their interpretation belongs to the
        // LogService.
        final List<LogEntry> entries = logProvider.query(listLog.from, listLog.level, listLog.textPattern);

        final ListLogResultAction result = new ListLogResultAction();
        // Entries keep the order the LogService returned them in. Each entry copies timestamp,
        // level, component and message.
        result.logs = new ArrayList<>(entries.size());
        for (final LogEntry entryDTO : entries) {
            final ListLogResultAction.LogResultEntry entry = new ListLogResultAction.LogResultEntry();
            entry.timestamp = entryDTO.timestamp;
            entry.level = entryDTO.level;
            entry.component = entryDTO.component;
            entry.message = entryDTO.message;
            result.logs.add(entry);
        }

        return result;
    }


    /**
     * Forwards the request to XmlResultHandler.handleStatus. The OK reply carries no data; it only
     * means handleStatus returned without throwing.
     */
    private ResponseAction handleCommandsAvailable(final CommandsAvailableAction commandsRequest) {
        final BaseRequest dto = new BaseRequest();
        dto.appId = commandsRequest.appId;
        dto.authToken = commandsRequest.authToken;
        dto.requestId = commandsRequest.requestId;
        // The raw brand string from the message selects which configured dealer id is consulted.
        // It is converted to a Brand only for the brand field.
        dto.dealerId = resolveDealerId(commandsRequest.dealerId, commandsRequest.brand);
        dto.brand = Brand.getByUser24(commandsRequest.brand);
        dto.countryISO3 = resolveCountryCode3(commandsRequest.countryISO3);

        getOrderService().handleStatus(dto);

        return okResponse();
    }


    /**
     * Unlike handleStockQuery, this hands the request to XmlResultHandler.handleStock and returns
     * a bare OK reply with no stock data.
     */
    private ResponseAction handleStockInformation(final StockInformationAction stockInformationAction) {
        final StockRequest stockRequestDTO = new StockRequest();
        stockRequestDTO.appId = stockInformationAction.appId;
        stockRequestDTO.authToken = stockInformationAction.authToken;
        stockRequestDTO.requestId = stockInformationAction.requestId;
        stockRequestDTO.dealerId = resolveDealerId(stockInformationAction.dealerId, stockInformationAction.brand);
        stockRequestDTO.countryISO2 = resolveCountryCode2(stockInformationAction.countryISO2);
        stockRequestDTO.countryISO3 = resolveCountryCode3(stockInformationAction.countryISO3);
        stockRequestDTO.brand = Brand.getByUser24(stockInformationAction.brand);
        stockRequestDTO.customerNumber = stockInformationAction.customerNumber;
        stockRequestDTO.showDmsHousePrice = stockInformationAction.showDmsHousePrice;
        // The nested orderType supplies both the order type value and the customer contract. When
        // it is absent, both DTO fields keep their defaults.
        if (stockInformationAction.orderType != null) {
            stockRequestDTO.orderType = stockInformationAction.orderType.value;
            stockRequestDTO.customerContract = stockInformationAction.orderType.customerContract;
        }
        // A null or empty extension list leaves the DTO's extensions untouched instead of setting
        // an empty list.
        if ((stockInformationAction.extensions != null) &&
            !stockInformationAction.extensions.isEmpty()) {
            stockRequestDTO.extensions = new ArrayList<>();
            // The name is fully qualified because the imported Extension is the connector.message
            // type being built.
            for (final de.obnefen.combox.connector.relayclient.message.StockInformationAction.Extension ext : stockInformationAction.extensions) {
                final Extension extDTO = new Extension();
                extDTO.key = ext.key;
                extDTO.value = ext.value;
                stockRequestDTO.extensions.add(extDTO);
            }
        }

        // Items are appended to the list the StockRequest already holds. A null item list in the
        // action throws, which becomes an ERROR reply.
        for (final StockInformationAction.StockRequestItemXml stockRequestItemXml : stockInformationAction.stockItems) {
            final de.obnefen.combox.connector.message.StockItem stockRequestItemDTO = new de.obnefen.combox.connector.message.StockItem();
            stockRequestItemDTO.itemId = stockRequestItemXml.itemId;
            stockRequestItemDTO.articleId = stockRequestItemXml.articleId;
            stockRequestItemDTO.stockRequested = stockRequestItemXml.stockRequested;
            stockRequestDTO.stockItems.add(stockRequestItemDTO);
        }

        getOrderService().handleStock(stockRequestDTO);

        return okResponse();
    }


    /**
     * Maps the order search criteria into a VehicleRequest for handleOrderHeader. Unlike the other
     * XmlResultHandler requests, no country code is set.
     */
    private ResponseAction handleOrderList(final OrderListAction orderListAction) {
        final VehicleRequest orderListDTO = new VehicleRequest();
        orderListDTO.appId = orderListAction.appId;
        orderListDTO.authToken = orderListAction.authToken;
        orderListDTO.requestId = orderListAction.requestId;
        orderListDTO.dealerId = resolveDealerId(orderListAction.dealerId, orderListAction.brand);
        orderListDTO.customerNumber = orderListAction.customerNumber;
        orderListDTO.customerName = orderListAction.customerName;
        orderListDTO.brand = Brand.getByUser24(orderListAction.brand);
        orderListDTO.dmsOrderId = orderListAction.dmsOrderId;
        orderListDTO.vin = orderListAction.vin;
        orderListDTO.licensePlate = orderListAction.licensePlate;
        orderListDTO.creationDate = orderListAction.creationDate;
        orderListDTO.vehicleRegistration = orderListAction.vehicleRegistration;

        getOrderService().handleOrderHeader(orderListDTO);

        return okResponse();
    }


    /**
     * Passes the dms order id and category to handleArticle. The OK reply only confirms the
     * hand-off.
     */
    private ResponseAction handleOrderGet(final OrderGetAction orderGetAction) {
        final OrderDetailRequest orderGetDTO = new OrderDetailRequest();
        orderGetDTO.appId = orderGetAction.appId;
        orderGetDTO.authToken = orderGetAction.authToken;
        orderGetDTO.requestId = orderGetAction.requestId;
        orderGetDTO.dealerId = resolveDealerId(orderGetAction.dealerId, orderGetAction.brand);
        orderGetDTO.brand = Brand.getByUser24(orderGetAction.brand);
        orderGetDTO.dmsOrderId = orderGetAction.dmsOrderId;
        orderGetDTO.dmsOrderCategory = orderGetAction.dmsOrderCategory;

        getOrderService().handleArticle(orderGetDTO);

        return okResponse();
    }


    private ResponseAction handleOrderTransfer(final OrderTransferAction orderTransferAction) {
        final OrderIdentifier orderTransferDTO = new OrderIdentifier();
        orderTransferDTO.appId = orderTransferAction.appId;
        orderTransferDTO.authToken = orderTransferAction.authToken;
        orderTransferDTO.requestId = orderTransferAction.requestId;
        orderTransferDTO.dealerId = resolveDealerId(orderTransferAction.dealerId, orderTransferAction.brand);
        orderTransferDTO.brand = Brand.getByUser24(orderTransferAction.brand);
        // Both country codes are resolved, with the dealer configuration taking precedence over
        // the message.
        orderTransferDTO.countryISO2 = resolveCountryCode2(orderTransferAction.countryISO2);
        orderTransferDTO.countryISO3 = resolveCountryCode3(orderTransferAction.countryISO3);
        orderTransferDTO.orderId = orderTransferAction.orderId;

        getOrderService().handleItem(orderTransferDTO);

        return okResponse();
    }


    private ResponseAction handleOrderAppend(final OrderAppendAction orderAppendAction) {
        final OrderIdentifier orderAppendDTO = new OrderIdentifier();
        orderAppendDTO.appId = orderAppendAction.appId;
        orderAppendDTO.authToken = orderAppendAction.authToken;
        orderAppendDTO.requestId = orderAppendAction.requestId;
        orderAppendDTO.dealerId = resolveDealerId(orderAppendAction.dealerId, orderAppendAction.brand);
        orderAppendDTO.brand = Brand.getByUser24(orderAppendAction.brand);
        // Because null is passed, countryISO3 comes only from the dealer configuration and is null
        // when that value is blank.
        orderAppendDTO.countryISO3 = resolveCountryCode3(null);
        orderAppendDTO.orderId = orderAppendAction.orderId;
        orderAppendDTO.dmsOrderId = orderAppendAction.dmsOrderId;
        orderAppendDTO.dmsOrderCategory = orderAppendAction.dmsOrderCategory;

        getOrderService().handleItemDone(orderAppendDTO);

        return okResponse();
    }


    private ResponseAction handleOrderNotify(final OrderNotifyAction orderNotifyAction) {
        // When the setting "docker.statusbean.class" has any value, the connector counts as
        // centralized. The request is then refused with an ERROR reply and the order service is
        // not called.
        final boolean isCentralizedConnector = this.context.getContainerApi().getSetting(new de.obnefen.combox.connector.Setting<>("docker.statusbean.class", String.class)) != null;
        if (isCentralizedConnector) {
            final String errorMessage = "Centralized COMbox connectors do not support Messenger and order-notify";
            logger.warn(errorMessage);
            return errorResponse(errorMessage);
        }

        final OrderReference orderNotifyDTO = new OrderReference();
        orderNotifyDTO.appId = orderNotifyAction.appId;
        orderNotifyDTO.authToken = orderNotifyAction.authToken;
        orderNotifyDTO.requestId = orderNotifyAction.requestId;
        orderNotifyDTO.dealerId = resolveDealerId(orderNotifyAction.dealerId, orderNotifyAction.brand);
        // As in handleOrderAppend, only the configured country code is used.
        orderNotifyDTO.countryISO3 = resolveCountryCode3(null);
        // A type of "ORDER_SUBMISSION", or a null, empty or whitespace type, maps to ORDER. Any
        // other type, for example "OFFER", leaves orderList null.
        orderNotifyDTO.orderList = "ORDER_SUBMISSION".equals(orderNotifyAction.type) || StringUtils.isBlank(orderNotifyAction.type) ? OrderType.ORDER : null;
        orderNotifyDTO.orderId = orderNotifyAction.orderId;
        orderNotifyDTO.brand = Brand.getByUser24(orderNotifyAction.brand);
        orderNotifyDTO.description = orderNotifyAction.description;

        getOrderService().handleProcess(orderNotifyDTO);

        return okResponse();
    }


    private ResponseAction handleOrderComplete(final OrderCompleteAction orderCompleteAction) {
        // Same centralized-connector refusal as in handleOrderNotify.
        final boolean isCentralizedConnector = this.context.getContainerApi().getSetting(new de.obnefen.combox.connector.Setting<>("docker.statusbean.class", String.class)) != null;
        if (isCentralizedConnector) {
            final String errorMessage = "Centralized COMbox connectors do not support Messenger and order-complete";
            logger.warn(errorMessage);
            return errorResponse(errorMessage);
        }

        // Only the order id is forwarded. None of the dealer, brand or country resolution used by
        // the other handlers applies here.
        getOrderService().handleText(orderCompleteAction.orderId);

        return okResponse();
    }


    private XmlResultHandler getOrderService() {
        return getService(XmlResultHandler.class);
    }


    /**
     * Looks the service up in the container on every call, so a service registered later is found
     * by the next request. A null lookup throws a ServiceException, which processRequest turns
     * into an ERROR reply naming the service's simple class name.
     */
    private <T> T getService(final Class<T> clazz) {
        // The container's lookup result is cast without a check; the cast relies on the container
        // returning an instance of the requested class.
        final T service = (T) this.context.containerApi.getService(clazz);

        if (service == null) {
            throw new ServiceException("Service '" + clazz.getSimpleName() + "' not available, cannot process task");
        }

        return service;
    }


    /**
     * ERROR reply carrying the given text. The caller's requestId is attached later, in
     * processRequest.
     */
    private ResponseAction errorResponse(final String message) {
        final ResponseAction result = new ResponseAction();
        result.code = ResponseAction.ResponseCode.ERROR;
        result.message = message;
        return result;
    }


    /**
     * Bare OK reply used by the XmlResultHandler-based handlers.
     */
    private ResponseAction okResponse() {
        final ResponseAction result = new ResponseAction();
        result.code = ResponseAction.ResponseCode.OK;
        return result;
    }


    /**
     * A dealer id configured for the brand wins over the one in the message, and blank means null,
     * empty or whitespace. Example: configured "" and message "D1" give "D1"; configured "D7" and
     * message "D1" give "D7"; both blank give null.
     */
    private String resolveDealerId(final String dealerIdFromOrderMessage, final String brand) {
        // Reads the dealer setting at index 0 for the brand string exactly as it arrived in the
        // message.
        final String dealerIdFromCocos = (String) this.context.containerApi.getSetting(de.obnefen.combox.connector.Setting.dealerSetting(brand, 0));

        String dealerId;
        if (StringUtils.isNotBlank(dealerIdFromCocos)) {
            dealerId = dealerIdFromCocos;
        }
        else if (StringUtils.isNotBlank(dealerIdFromOrderMessage)) {
            dealerId = dealerIdFromOrderMessage;
        }
        else {
            dealerId = null;
        }

        return dealerId;
    }


    /**
     * The country code from the dealer configuration's address wins over the message. Example:
     * configured "DE" and message "AT" give "DE"; configured blank and message "AT" give "AT";
     * both blank give null.
     */
    private String resolveCountryCode2(final String countryISO2FromOrderMessage) {
        final String countryCode2 = this.context.getContainerApi().getDealerConfiguration().getAddress().countryCode2;

        String countryISO2;
        if (StringUtils.isNotBlank(countryCode2)) {
            countryISO2 = countryCode2;
        }
        else if (StringUtils.isNotBlank(countryISO2FromOrderMessage)) {
            countryISO2 = countryISO2FromOrderMessage;
        }
        else {
            countryISO2 = null;
        }

        return countryISO2;
    }


    /**
     * Same precedence as resolveCountryCode2, using the three-letter codes from the dealer
     * configuration's address.
     */
    private String resolveCountryCode3(final String countryISO3FromOrderMessage) {
        final String countryCode3 = this.context.getContainerApi().getDealerConfiguration().getAddress().countryCode3;

        String countryISO3;
        if (StringUtils.isNotBlank(countryCode3)) {
            countryISO3 = countryCode3;
        }
        else if (StringUtils.isNotBlank(countryISO3FromOrderMessage)) {
            countryISO3 = countryISO3FromOrderMessage;
        }
        else {
            countryISO3 = null;
        }

        return countryISO3;
    }

    /**
     * Used by TaskDispatcher to log queued tasks on close and to build the ERROR reply for a
     * rejected task.
     */
    RelayMessage getMessage() {
        return message;
    }

    /**
     * Lets TaskDispatcher.rejectTask reach the task's JAXB context for logging.
     */
    RelayClientContext getContext() {
        return context;
    }
}
