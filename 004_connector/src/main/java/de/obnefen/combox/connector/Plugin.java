package de.obnefen.combox.connector;

import java.util.Set;

/**
 * A plugin of the connector, found through ServiceLoader and driven by the container: init, then
 * afterInitialization, the change hooks while it runs, and shutdown at the end.
 */
public interface Plugin {

	/**
	 * Returns the services this plugin offers; the first plugin to register an interface wins.
	 */
	Set<ServiceRegistration> init(ConnectorContext context);

	void afterInitialization();

	void settingsChanged();

	void statusChanged();

	void shutdown(boolean restart);

	/**
	 * The status shown on the admin page.
	 */
	default Result2 getStatus() {
		return Result2.okResult;
	}
}
