package de.obnefen.combox.connector.availability.stock;

import java.util.Date;

/**
 * Totals built per response item by summarizeStores. Only stores with at least one unit
 * contribute.
 */
class StockSummary {

	/**
	 * Summed stock of all local stores
	 */
	int localStock;

	/**
	 * Summed stock of all remote stores
	 */
	int remoteStock;

	/**
	 * Exp date for local stock
	 */
	Date localDate;

	/**
	 * Exp date is just an estimate for local stock
	 */
	boolean localEstimated;

	/**
	 * Exp date for remote stock
	 */
	Date remoteDate;

	/**
	 * Exp date is just an estimate for remote stock
	 */
	boolean remoteEstimated;
}
