package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.message.DmsCommands;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.support.Brand;

import java.util.List;

/**
 * Interface for a brand-based connector.
 */
public interface BrandConnector {

	/**
	 * Returns a list of all brand codes for which this connector provides information.
	 *
	 * @return the list of brand codes.
	 */
	public List<String> listBrands();

	/**
	 * Returns the commands (features) available for the specified brand.
	 *
	 * @param brand brand to query commands for
	 * @return information about available commands
	 */
	public DmsCommands commandsAvailable(Brand brand);

	/**
	 * Fetches stock information at the dealer.
	 *
	 * @param stockReq the request
	 * @return the stock information
	 */
	public StockResponse stockInformation(StockRequest stockReq);
}
