package de.obnefen.combox.connector.configuration;

import de.obnefen.combox.support.LogLevel;
import de.obnefen.combox.support.SettingValues;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.handler.AdminServer;
import de.obnefen.combox.connector.api.LogEntry;
import de.obnefen.combox.connector.api.LogService;
import de.obnefen.combox.connector.api.SettingDto;
import de.obnefen.combox.connector.api.SettingsProvider;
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
@PluginPriority(priority = 1)
public class ConfigurationPlugin implements Plugin, LogService, SettingsProvider {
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
	public Set<ServiceRegistration> init(ConnectorContext settings) {
		// Every other method reads these fields, so this must run before afterInitialization,
		// getSettings or query.
		this.settings = settings;
		this.logAnalyzer = LogAnalyzer.getInstance();
		this.connectorManager = new AdminServer(settings);

		// The same instance is registered under two service types, SettingsProvider and LogService.
		Set<ServiceRegistration> services = new HashSet<>();
		ServiceRegistration settingsDescriptor = new ServiceRegistration();
		settingsDescriptor.serviceInterface = SettingsProvider.class;
		settingsDescriptor.service = this;
		services.add(settingsDescriptor);

		ServiceRegistration logDescriptor = new ServiceRegistration();
		logDescriptor.serviceInterface = LogService.class;
		logDescriptor.service = this;
		services.add(logDescriptor);

		return services;
	}

	/**
	 * Starts the administration server.
	 */
	@Override
	public void afterInitialization() {
		connectorManager.start();
		logger.debug("started service");
	}

	/**
	 * Stops the administration server.
	 */
	@Override
	public void shutdown(boolean systemShutdown) {
		connectorManager.stop();
		logger.debug("stopped service");
	}

	/**
	 * Restarts the administration server if needed.
	 */
	@Override
	public void settingsChanged() {
		// This only delegates. Whether the server actually restarts is decided by AdminServer.
		connectorManager.restartIfPortChanged();
	}

	@Override
	public void statusChanged() {
		// nothing
	}

	@Override
	public Result2 getStatus() {
		return Result2.okResult;
	}

	/**
	 * Provides all stored settings and, for the static setting keys
	 * not stored, their default values as <code>String</code>s.
	 *
	 * @return A <code>Set</code> of setting entries
	 */
	@Override
	public Set<SettingDto> getSettings() {
		Set<SettingDto> entries = new HashSet<>();

		Map<String, String> values = settings.getSettingsMap();

		// add dynamic settings
		for (String key : values.keySet()) {
			SettingDto entry = new SettingDto();
			entry.name = key;
			entry.value = values.get(key);
			entry.changed = true;
			entries.add(entry);
		}
		
		// find static setting keys (with their defaults) using reflection
		for (Field field : Setting.class.getDeclaredFields()) {
			// Only static fields whose type is Setting or a subtype qualify. field.get(null) is
			// valid because they are static.
			if (Modifier.isStatic(field.getModifiers()) && Setting.class.isAssignableFrom(field.getType())) {
				try {
					Setting setting = Setting.class.cast(field.get(null));
					// A stored value takes precedence, so a name appears either as dynamic or as
					// static, never both.
					if (!values.containsKey(setting.getName())) {  // if not already dynamic, add static
						SettingDto entry = new SettingDto();
						entry.name = setting.getName();
						Object defaultValue = setting.getDefaultValue();
						// A null default leaves the entry value null rather than converting it.
						if (defaultValue != null) {
							entry.value = SettingValues.toSettingString(defaultValue);
						}
						entry.changed = false;
						entries.add(entry);
					}
				} catch (Exception e) {
					logger.error("Error reading static Setting instances", e);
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
	public void updateSettings(Set<SettingDto> entries) {
		// Every entry is saved under a String-typed key, whatever type the setting had, and all of
		// them go in one applySettings call.
		Map<Setting<?>, Object> values = new HashMap<>(entries.size());
		for (SettingDto entry : entries) {
			values.put(new Setting<>(entry.name, String.class), entry.value);
		}
		this.settings.applySettings(values);
	}

	/**
	 * Service interface {@link LogService}.
	 *
	 * Create filtered logs instance.
	 *
	 * @param logDate
	 *            {@link Date} Logs for specified date.
	 * @param logFilter
	 *            {@link LogLevel} Lowest level shown.
	 * @return {@link List} Collection of logs.
	 */
	@Override
	public List<LogEntry> query(Date logDate, LogLevel logFilter, String customFilter) {
		List<LogEntry> list = this.logAnalyzer.filter(logDate, logFilter, customFilter);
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
	public List<LogEntry> tail(int first) {
		return this.logAnalyzer.getLastEntries(first);
	}
}
