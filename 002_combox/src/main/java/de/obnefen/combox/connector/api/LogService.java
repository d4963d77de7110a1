/*
 * Reads LogEntry records, either filtered by date, level and tenant, or by a line count.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.support.LogLevel;

import java.util.Date;
import java.util.List;

public interface LogService
{
  List<LogEntry> query(Date after, LogLevel level, String tenant);

  List<LogEntry> tail(int lines);
}
