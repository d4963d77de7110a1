/*
 * One log record: timestamp, level, component name and message text.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.support.LogLevel;

import java.util.Date;

public class LogEntry
{
  public Date timestamp;
  public LogLevel level;
  public String component;
  public String message;
}
