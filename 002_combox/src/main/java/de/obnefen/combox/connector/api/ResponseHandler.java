/*
 * Callbacks for an order stream: per order, per order and target system, errors, completion,
 * attribute results, and a retry count.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.connector.Result2;

import java.util.List;

public interface ResponseHandler
{
  void handleOrder(OrderHeader order);
  void handleOrderFor(String system, OrderHeader order);
  
  void handleError(String error);
  
  void handleComplete();
  
  int getRetryCount();
  
  void handleAttributes(List<Result2> attributes);
}
