package de.obnefen.combox.connector.update;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Findet Proxies, wenn vorhanden
 * 
 */
public abstract class ProxyResolver {

   /**
    * Bestimmt die Proxies für die angegebene URI über den Standard-ProxySelector.
    * 
    * @param uri Beliebige URI, um die Proxy-Eigenschaften zu bestimmen.
    * @return Liste der Proxies; {@link Proxy#NO_PROXY}, wenn kein ProxySelector vorhanden ist.
    */
   public static List<Proxy> selectProxies(URI uri) {
      List<Proxy> proxies;
      // getDefault() can return null when no default selector is installed. The single NO_PROXY
      // entry then means a direct connection.
      ProxySelector proxySelector = ProxySelector.getDefault();
      if (proxySelector != null) {
         proxies = proxySelector.select(uri);
      } else {
         proxies = Collections.singletonList(Proxy.NO_PROXY);
      }
      return proxies;
   }
}
