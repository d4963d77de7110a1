/*
 * Callbacks for parsed XML message content: status, stock, order header, article, item start and
 * end, process completion, free text and order updates. Each callback takes one message-package
 * type, except handleText and handleOrderUpdate; handleItem and handleItemDone both take an
 * OrderIdentifier.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.connector.message.BaseRequest;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.message.OrderReference;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.VehicleRequest;

public interface XmlResultHandler
{
  void handleStatus(BaseRequest request);

  void handleStock(StockRequest stockRequest);

  void handleOrderHeader(VehicleRequest orderHeader);

  void handleArticle(OrderDetailRequest article);

  void handleItem(OrderIdentifier item);

  void handleItemDone(OrderIdentifier item);

  void handleProcess(OrderReference processDone);

  void handleText(String text);

  void handleOrderUpdate(OrderHeader orderUpdate);
}
