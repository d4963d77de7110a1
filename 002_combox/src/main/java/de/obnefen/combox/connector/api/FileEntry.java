package de.obnefen.combox.connector.api;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.PluginPackage;

/**
 * version and fileSize default to zero; the text fields default to null.
 */
public class FileEntry
{
  public PluginPackage fileType;
  public String relativePath;
  public String location;
  public int version;
  public long fileSize;
  public String key;
  public String md5;
  /** The installed component the file updates; null when none carries its name. */
  public ComponentInfo component;
}
