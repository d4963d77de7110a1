package de.obnefen.combox.connector.api;

/**
 * convert returns an OrderRequest built from a header; send returns nothing.
 */
public interface OrderProcessor
{
  public OrderRequest convert(OrderHeader orderDto);
  public void send(OrderHeader orderDto);
}
