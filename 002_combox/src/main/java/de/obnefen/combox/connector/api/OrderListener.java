/*
 * Callback that receives one OrderHeader to process.
 */
package de.obnefen.combox.connector.api;

public interface OrderListener
{

  void processOrder(OrderHeader order);

}
