package de.obnefen.combox.connector.api;

import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.support.Brand;

import java.util.Map;
import java.util.Set;

public interface ConnectorService
{
  void submitRequest(OrderRequest orderRequest);
  /**
   * The result map is keyed by String, not by Brand as the input is.
   */
  Map<String, Boolean> checkAccess(Map<Brand, Set<String>> rights);
  Credentials getCredentials();
  /**
   * The order client's status, the one its plugin shows on the admin page.
   */
  Result2 getStatus();
}
