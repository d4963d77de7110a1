/*
 * Log4j appender that buffers the latest 1000 log events as LogEntry objects so callers can query
 * them. One shared instance comes from the plugin factory. Append adds entries and trims the
 * oldest, while filter and getLastEntries copy matches into new lists, all under a lock on the
 * entries list.
 */
package de.obnefen.combox.log;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.api.LogEntry;
import de.obnefen.combox.support.LogLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

@Plugin(name = LogAnalyzer.APPENDER_NAME, category = "Core", elementType = "appender", printObject = true)
public class LogAnalyzer extends AbstractAppender {
	public static final String APPENDER_NAME = "LogAnalyzer";

	private static LogAnalyzer instance;
	private List<LogEntry> entries;

	/**
	 * Log4j calls this factory when it builds the configuration; the instance is created on first
	 * call and reused afterwards.
	 */
	@PluginFactory
	public static LogAnalyzer getInstance() {
		if (instance == null) {
			instance = new LogAnalyzer(APPENDER_NAME);
		}
		return instance;
	}

	private LogAnalyzer(String name) {
		super(name, null, null, false, null);
		this.entries = new LinkedList<>();
	}

	@SneakyThrows
	public List<LogEntry> filter(Date from, LogLevel minLevel, String pattern) {
		if (from == null) {
			throw new ConnectorException("From date filter must not be empty");
		}
		Pattern searchPattern = null;
		if (pattern != null) {
			searchPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}

		synchronized (this.entries) {
			final List<LogEntry> filteredEntries = new ArrayList<>(this.entries.size());
			for (final LogEntry entry : this.entries) {
				// filter date
				if (from.after(entry.timestamp)) {
					continue;
				}
				// filter level
				if (minLevel != null && entry.level != null && !entry.level.isWorseOrEqual(minLevel)) {
					continue;
				}
				// filter search pattern
				if (searchPattern != null && !searchPattern.matcher(entry.message).find()
						&& !searchPattern.matcher(entry.component).find()) {
					continue;
				}

				filteredEntries.add(entry);
			}

			return filteredEntries;
		}
	}

	public List<LogEntry> getLastEntries(int count) {
		final List<LogEntry> filteredEntries = new ArrayList<>(count);
		synchronized (this.entries) {
			// The start index clamps at zero: with 10 entries and count 3 it copies indexes 7 to
			// 9, and with count 20 it copies all 10.
			for (int i = Math.max(0, this.entries.size() - count); i < this.entries.size(); i++) {
				filteredEntries.add(this.entries.get(i));
			}
		}
		return filteredEntries;
	}

	@Override
	public void append(LogEvent event) {
		LogEntry entry = new LogEntry();
		entry.timestamp = new Date(event.getTimeMillis());
		entry.level = LogLevel.fromString(event.getLevel().toString());
		entry.component = event.getLoggerName();
		entry.message = event.getMessage() != null ? event.getMessage().getFormattedMessage() : null;

		synchronized (this.entries) {
			this.entries.add(entry);
			// Cap of 1000: after the 1001st entry is added, the oldest one at index 0 is removed.
			while (this.entries.size() > 1000) {
				this.entries.remove(0);
			}
		}
	}
}
