package de.obnefen.combox.connector.api;

/**
 * One setting as the settings service hands it out: its name, its value as a string, and whether
 * the value is stored (changed) or the catalogue default.
 */
public class SettingDto
{
  public String name;
  public String value;
  public boolean changed;
}
