/*
 * Two order kinds, each tied to a lower-case wire value, with a reverse lookup from that value
 * back to the constant.
 */
package de.obnefen.combox.connector.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum OrderType {
   REQUEST("request"), ORDER("order");

   private String poiValue;

   OrderType(String poiValue) {
      this.poiValue = poiValue;
   }

   public String getPoiValue() {
      return poiValue;
   }

   private static final Map<String, OrderType> POI_VAL_TO_TYPE;

   static {
      // Built once at class initialisation from values(), then wrapped unmodifiable so lookups
      // cannot be altered.
      Map<String, OrderType> locMap = new HashMap<>();
      for (OrderType ot : OrderType.values()) {
         locMap.put(ot.poiValue, ot);
      }

      POI_VAL_TO_TYPE = Collections.unmodifiableMap(locMap);
   }

   /**
    * Exact, case-sensitive match: "order" gives ORDER, while "Order" or null finds nothing and
    * throws IllegalArgumentException.
    */
   public static OrderType findByValue(String poiVal) {
      OrderType res = POI_VAL_TO_TYPE.get(poiVal);
      if (res == null) {
         throw new IllegalArgumentException("Unknown order type value: " + poiVal);
      }
      return res;
   }
}
