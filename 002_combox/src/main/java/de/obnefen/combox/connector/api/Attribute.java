/*
 * Named value with a hidden flag; it defines no equals or hashCode.
 */
package de.obnefen.combox.connector.api;

public class Attribute
{
  public String name;
  public boolean hidden;
  public String value;
}
