/*
 * fromString maps null to null; unknown or differently cased text throws.
 */
package de.obnefen.combox.connector.crypto.types;

public enum Gender
{
  male, female;

  public static Gender fromString(String v)
  {
    return (v!=null ? valueOf(v) : null);
  }
  
}
