/*
 * Template id 7, combox-open-order-escalation; its setter names match
 * OrderClientEscalationTemplate but write open-order-escalation.* keys.
 */
package de.obnefen.combox.connector.template;

public class OpenOrderEscalationTemplate extends MessageTemplate
{
  OpenOrderEscalationTemplate()
  {
    super(7, "combox-open-order-escalation");
  }

  public void setOrderId(String orderId)
  {
    setParam("open-order-escalation.orderId", orderId);
  }

  public void setBrand(String brand)
  {
    setParam("open-order-escalation.brand", brand);
  }

  public void setDescription(String description)
  {
    setParam("open-order-escalation.description", description);
  }

  public void setAddress(String address)
  {
    setParam("open-order-escalation.address", address);
  }

}
