/*
 * Template id 4, combox-order-client-escalation; order fields go under orderclient.order.* keys,
 * while address and name go under orderclient.* keys.
 */
package de.obnefen.combox.connector.template;

public class OrderClientEscalationTemplate extends MessageTemplate
{
  OrderClientEscalationTemplate()
  {
    super(4, "combox-order-client-escalation");
  }

  public void setOrderId(String orderId)
  {
    setParam("orderclient.order.orderId", orderId);
  }

  public void setBrand(String brand)
  {
    setParam("orderclient.order.brand", brand);
  }

  public void setDescription(String description)
  {
    setParam("orderclient.order.description", description);
  }

  public void setAddress(String address)
  {
    setParam("orderclient.address", address);
  }

  public void setName(String name)
  {
    setParam("orderclient.name", name);
  }

}
