package de.obnefen.combox.connector;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * What the container offers its plugins: settings, services, components, messages and the
 * change notifications. Implemented by config.Container.
 */
public interface ConnectorContext {

	<T> T getValue(Setting<T> setting);

	/** Stores the value, writes connector.properties and tells the plugins. */
	<T> void setValue(Setting<T> setting, T value);

	/** Stores several values with one write, then tells the plugins. */
	void applySettings(Map<Setting<?>, Object> settings);

	/** Stores the value in memory only; persist just turns on its logging. */
	void applyValue(Setting<?> setting, Object value, boolean persist);

	/** Writes the settings to connector.properties. */
	void reloadSettings();

	/** The live map of setting names to stored values. */
	Map<String, String> getSettingsMap();

	/** The same live map, typed as the plugins read it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	default Map<Object, Object> getProperties() {
		return (Map) getSettingsMap();
	}

	default <T> T getSetting(Setting<T> setting) {
		return getValue(setting);
	}

	default <T> void setSetting(Setting<T> setting, T value) {
		setValue(setting, value);
	}

	<S> S getService(Class<S> serviceInterfaceClass);

	ServiceRegistration getServiceRegistration(Class<?> serviceInterfaceClass);

	Set<ServiceRegistration> getServices();

	Set<ComponentInfo> getPluginBundles();

	ComponentInfo findPluginBundle(Plugin plugin);

	Set<Plugin> getPlugins();

	String getRootPath();

	Components getEnvironment();

	default Components getComponents() {
		return getEnvironment();
	}

	ResourceBundle getBundle(Locale locale);

	/** A text of the message bundle, formatted with params; an unknown key gives its last part. */
	String getMessage(Locale locale, String key, Object... params);

	void notifyStatusChanged();

	void triggerShutdown(boolean restart);

	default void restart() {
		triggerShutdown(true);
	}

	void reconfigure();

	boolean isAutoStart();

	/**
	 * Marks the account as verified or, after the admin page changed it, as to be checked again;
	 * the relay client marks it verified when its credentials check has ended.
	 */
	void setAccountVerified(boolean verified);

	/** Whether the credentials check since the last change of the account has ended. */
	boolean isAccountCheckFinished();

	void setAutoStart(boolean active);

	/** The dealer (brands, address) that the relay client fills from its registration reply. */
	Dealer getDealerConfiguration();
}
