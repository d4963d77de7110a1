/*
 * Read-only pair of article id and unit count; Response.addItem creates these.
 */
package de.obnefen.combox.connector.api;

public class ResponseItem
{
  private String id;
  private Integer units;

  public ResponseItem(String articleId, Integer units)
  {
    this.id = articleId;
    this.units = units;
  }

  public String getId()
  {
    return id;
  }

  public Integer getUnits()
  {
    return units;
  }
}
