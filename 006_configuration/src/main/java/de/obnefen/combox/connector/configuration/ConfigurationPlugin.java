package de.obnefen.combox.connector.configuration;

import de.obnefen.combox.common.LogFilter;
import de.obnefen.combox.common.ValueConverter;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.Priority;
import de.obnefen.combox.connector.PluginStatus;
import de.obnefen.combox.connector.ServiceDescriptor;
import de.obnefen.combox.connector.SettingKey;
import de.obnefen.combox.connector.configuration.handler.AdminServer;
import de.obnefen.combox.connector.service.LogEntry;
import de.obnefen.combox.connector.service.LogService;
import de.obnefen.combox.connector.service.SettingEntry;
import de.obnefen.combox.connector.service.SettingProvider;
import de.obnefen.combox.log.LogAnalyzer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin that exposes the connector settings and the logs as services.
 */
@Priority(1)
public class ConfigurationPlugin implements Plugin, LogService, SettingProvider {
	private static final Logger logger = LoggerFactory.getLogger(ConfigurationPlugin.class);

	private ConnectorContext settings;
	private LogAnalyzer logAnalyzer;
	private AdminServer connectorManager;

	/**
	 * Registers this plugin as settings provider and as log service.
	 *
	 * @param settings The <code>ConnectorContext</code> instance allowing
	 *            the plugin to read and set setting values.
	 */
	@Override
	public Set<ServiceDescriptor> createRegistrations(ConnectorContext settings) {
		// Every other method reads these fields, so this must run before start, getSettings or
		// getLogs.
		this.settings = settings;
		this.logAnalyzer = LogAnalyzer.getInstance();
		this.connectorManager = new AdminServer(settings);

		// The same instance is registered under two service types, SettingProvider and LogService.
		Set<ServiceDescriptor> services = new HashSet<>();
		ServiceDescriptor settingsDescriptor = new ServiceDescriptor();
		settingsDescriptor.type = SettingProvider.class;
		settingsDescriptor.instance = this;
		services.add(settingsDescriptor);

		ServiceDescriptor logDescriptor = new ServiceDescriptor();
		logDescriptor.type = LogService.class;
		logDescriptor.instance = this;
		services.add(logDescriptor);

		return services;
	}

	/**
	 * Starts the administration server.
	 */
	@Override
	public void start() {
		connectorManager.start();
		logger.debug("started service");
	}

	/**
	 * Stops the administration server.
	 */
	@Override
	public void stop(boolean systemShutdown) {
		connectorManager.stop();
		logger.debug("stopped service");
	}

	/**
	 * Restarts the administration server if needed.
	 */
	@Override
	public void restart() {
		// This only delegates. Whether the server actually restarts is decided by AdminServer.
		connectorManager.restartIfPortChanged();
	}

	@Override
	public void onReady() {
		// nothing
	}

	@Override
	public PluginStatus getType() {
		return PluginStatus.CONFIGURATION;
	}

	/**
	 * Provides all stored settings and, for the static setting keys
	 * not stored, their default values as <code>String</code>s.
	 *
	 * @return A <code>Set</code> of setting entries
	 */
	@Override
	public Set<SettingEntry> getSettings() {
		Set<SettingEntry> entries = new HashSet<>();

		Map<String, String> values = settings.getSettingsMap();

		// add dynamic settings
		for (String key : values.keySet()) {
			SettingEntry entry = new SettingEntry();
			entry.name = key;
			entry.value = values.get(key);
			entry.dynamic = true;
			entries.add(entry);
		}
		
		// find static setting keys (with their defaults) using reflection
		for (Field field : SettingKey.class.getDeclaredFields()) {
			// Only static fields whose type is SettingKey or a subtype qualify. field.get(null) is
			// valid because they are static.
			if (Modifier.isStatic(field.getModifiers()) && SettingKey.class.isAssignableFrom(field.getType())) {
				try {
					SettingKey setting = SettingKey.class.cast(field.get(null));
					// A stored value takes precedence, so a name appears either as dynamic or as
					// static, never both.
					if (!values.containsKey(setting.getName())) {  // if not already dynamic, add static
						SettingEntry entry = new SettingEntry();
						entry.name = setting.getName();
						Object defaultValue = setting.getDefaultValue();
						// A null default leaves the entry value null rather than converting it.
						if (defaultValue != null) {
							entry.value = ValueConverter.asString(defaultValue);
						}
						entry.dynamic = false;
						entries.add(entry);
					}
				} catch (Exception e) {
					logger.error("Error reading static SettingKey instances", e);
				}
			}
		}
		return entries;
	}

	/**
	 * Stores the given settings as string values.
	 *
	 * @param entries The settings entries with names and values.
	 */
	@Override
	public void saveSettings(Set<SettingEntry> entries) {
		// Every entry is saved under a String-typed key, whatever type the setting had, and all of
		// them go in one putSettings call.
		Map<SettingKey<?>, String> values = new HashMap<>(entries.size());
		for (SettingEntry entry : entries) {
			values.put(new SettingKey<>(entry.name, String.class), entry.value);
		}
		this.settings.putSettings(values);
	}

	/**
	 * Service interface {@link LogService}.
	 *
	 * Create filtered logs instance.
	 *
	 * @param logDate
	 *            {@link Date} Logs for specified date.
	 * @param logFilter
	 *            {@link LogFilter} Filter setting.
	 * @return {@link List} Collection of logs.
	 */
	@Override
	public List<LogEntry> getLogs(Date logDate, LogFilter logFilter, String customFilter) {
		List<LogEntry> list = this.logAnalyzer.getLogs(logDate, logFilter, customFilter);
		logger.debug("Log list size: " + list.size());
		return list;
	}

	/**
	 * Sub set of logs.
	 *
	 * @param first
	 *            First log element.
	 * @return Sub list of logs.
	 */
	@Override
	public List<LogEntry> getLogsLimited(int first) {
		return this.logAnalyzer.getLogsLimited(first);
	}
}
