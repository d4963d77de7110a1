package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.DmsCommands;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.support.Brand;

import java.util.List;

/**
 * Extended Connector interface to support direct access to the DMSs.
 *
 */
public interface ExtendedConnector {

	/**
	 * Returns a list of all brand codes for which this connector provides information.
	 *
	 * @return the list of brand codes.
	 */
	public List<String> listBrands();

	/**
	 * Returns the commands (features) available for the specified brand.
	 *
	 * @param brandCode brand to query commands for
	 * @param dealerConfigIndex dealer config index for the brand
	 * @return information about available commands
	 */
	public DmsCommands commandsForBrand(Brand brandCode, int dealerConfigIndex);

	/**
	 * Fetches stock information at the dealer.
	 *
	 * @param stockReq the request
	 * @return the stock information
	 */
	public StockResponse stockInformation(StockRequest stockReq);

	/**
	 * Returns the orders for the specified vehicle request.
	 *
	 * @param vReq the request
	 * @return the orders
	 */
	public OrderListResponse listOrders(VehicleRequest vReq);

	/**
	 * Returns the order detail records for the specific order.
	 *
	 * @param orderDetReq the request
	 * @return the order
	 */
	public OrderDetail getOrder(OrderDetailRequest orderDetReq);

	/**
	 * Erzeugt einen neuen Auftrag für einen Kunden.
	 *
	 * @param vReq Generiere Auftrag für Customer
	 * @return the result record
	 */
	public OrderResult createOrder(CustomerLookup vReq);

	/**
	 * Conveys the data for an order.
	 *
	 * @param orderReq the request
	 * @return the order data
	 */
	public OrderResponse appendOrder(OrderRequest orderReq);

	/**
	 * Beauftragt einen bestehenden Auftrag.
	 *
	 * @param orderEditR the request
	 * @return the result record
	 */
	public OrderUpdateResponse submitOrder(OrderEditRequest orderEditR);
}
