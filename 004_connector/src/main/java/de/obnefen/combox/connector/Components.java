package de.obnefen.combox.connector;

/**
 * The parts of the container that plugins may reach through ConnectorContext.getEnvironment().
 */
public interface Components {
	MessageSink getMessageSink();

	TrustStoreOps getReporter();

	ExpiryChecker getExpiry();

	VersionInfo getVersionInfo();

	KeyGuard getFlags();

	ProxyProvider getLicense();

	ToggleListener getUpdater();

	default Branding getBranding() {
		return null;
	}
}
