/*
 * Stock query with brand, market, dealer and customer context and a list of StockItem lines.
 * StockRequestHandler receives queries and StockResultHandler receives answered ones.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.Market;

import java.util.ArrayList;
import java.util.List;

public class StockQuery
{
  public Brand brand;
  public Market market;
  public String dealerAccountLogin;
  public String dealerNumber;
  public String customerNumber;
  public String orderType;
  public String customerContract;
  public List<StockItem> stockItems=new ArrayList<>();
  
  @Override
  public String toString()
  {
    // One line per non-null field; orderType is never printed.
    String ret="StockQueryDTO\n[\n"+
    (brand!=null?"brand="+brand+"\n":"")+
    (market!=null?"market="+market+"\n":"")+
    (dealerAccountLogin!=null?"dealerAccountLogin="+dealerAccountLogin+"\n":"")+
    (dealerNumber!=null?"dealerNumber="+dealerNumber+"\n":"")+
    (customerNumber!=null?"customerNumber="+customerNumber+"\n":"")+
    (customerContract!=null?"customerContract="+customerContract+"\n":"");
    // Items are appended back to back with no separator, and null items add nothing; with only
    // dealerNumber "D1" set and no items, the result is StockQueryDTO, "[", "dealerNumber=D1", a
    // blank line and "]".
    for(StockItem item:stockItems)
    {
      ret+=(item!=null?"item="+item.toString():"");
    }
    ret+="\n]";
    return ret;
  }
}
