/*
 * Callback that receives one StockQuery holding stock results.
 */
package de.obnefen.combox.connector.api;

public interface StockResultHandler
{
  public void handleStockResult(StockQuery stockResultQuery);
}
