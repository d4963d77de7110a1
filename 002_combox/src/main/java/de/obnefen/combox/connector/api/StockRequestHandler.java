/*
 * Callback that receives one StockQuery to answer.
 */
package de.obnefen.combox.connector.api;

public interface StockRequestHandler
{
  public void handleStockRequest(StockQuery stockQuery);
}
