/*
 * Callback notified with one OrderHeader when an order arrives.
 */
package de.obnefen.combox.connector.api;

public interface OrderObserver
{  
  void onOrder(OrderHeader orderDTO);
  
}
