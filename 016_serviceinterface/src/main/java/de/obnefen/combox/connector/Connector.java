package de.obnefen.combox.connector;

/**
 * The service interface's view of the container: settings, services and the usage-period check.
 */
public class Connector {

	private final ConnectorContext context;

	public Connector(ConnectorContext context) {
		this.context = context;
	}

	public ConnectorContext getContext() {
		return context;
	}

	public <T> T getValue(Setting<T> key) {
		return context.getValue(key);
	}

	public <T> T getConfig(Setting<T> key) {
		return context.getValue(key);
	}

	public <S> S getService(Class<S> serviceInterface) {
		return context.getService(serviceInterface);
	}

	public Components getEnvironment() {
		return context.getEnvironment();
	}
}
