/*
 * Three severity levels, each with a capitalised display name used for case-sensitive parsing.
 */
package de.obnefen.combox.connector.crypto.types;

public enum Severity
{
  INFO("Info"), WARNING("Warning"), ERROR("Error");

  private String displayName;

  private Severity(String displayName)
  {
    this.displayName = displayName;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public static Severity fromString(String v)
  {
    if (ERROR.getDisplayName().equals(v))
    {
      return ERROR;
    }
    if (WARNING.getDisplayName().equals(v))
    {
      return WARNING;
    }
    // Any other input falls back to INFO, including null and "ERROR", because matching is exact.
    return INFO;
  }
}
