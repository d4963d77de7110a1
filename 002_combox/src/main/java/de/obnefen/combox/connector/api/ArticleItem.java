/*
 * One order line with article identity, quantity, prices and tax data; prices are Float, discount
 * is free text, and OrderRequest keeps these lines in its items list.
 */
package de.obnefen.combox.connector.api;

public class ArticleItem
{
  public String articleId;
  public String articleName;
  public String articleDescription;
  public String unitOfMeasure;
  public Integer units;
  public Float retailPrice;
  public Float recommendedRetailPrice;
  public String discount;
  public Float netPrice;
  public String currency;
  public Float taxRate;
  public String taxCode;
  public String category;
  public String shippingNote;
  public String vin;
  public String externalReference;
  public String comment;

}
