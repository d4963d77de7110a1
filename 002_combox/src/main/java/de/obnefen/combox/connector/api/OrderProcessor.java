package de.obnefen.combox.connector.api;

/**
 * downloadOrder returns an OrderRequest built from a header; updateOrder returns nothing.
 */
public interface OrderProcessor
{
  public OrderRequest downloadOrder(OrderHeader orderDto);
  public void updateOrder(OrderHeader orderDto);
}
