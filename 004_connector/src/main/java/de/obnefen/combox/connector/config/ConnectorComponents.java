/*
 * Holds the connector's components built from one ConnectorContext and exposes them through the
 * Components interface. The constructor creates the proxy selector provider, expiry manager, trust
 * store manager, key guard and toggle setting at once. The version info and message buffer are
 * only created on their first request.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.Components;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ExpiryChecker;
import de.obnefen.combox.connector.KeyGuard;
import de.obnefen.combox.connector.ProxyProvider;
import de.obnefen.combox.connector.MessageSink;
import de.obnefen.combox.connector.ToggleListener;
import de.obnefen.combox.connector.TrustStoreOps;
import de.obnefen.combox.connector.VersionInfo;

public class ConnectorComponents implements Components {

	private VersionInfo versionInfo;
	private LogLevelKeyGuard flags;
	private ExpiryChecker expiry;
	private MessageBuffer eventLog;
	private TrustStoreManager reporter;
	private ProxySelectorProvider license;
	private ToggleSetting updater;

	ConnectorComponents(ConnectorContext config) {
		this.license = new ProxySelectorProvider(config);
		this.expiry = new ExpiryManager(config);
		this.reporter = new TrustStoreManager(config);
		this.flags = new LogLevelKeyGuard();
		this.updater = new ToggleSetting(config);
	}

	/**
	 * The marker has to be read before refresh, because refresh clears it after starting a new
	 * expiry period. The trust store manager then learns whether such a fresh start has just
	 * happened.
	 */
	void refreshExpiry() {
		boolean hasInitialValue = this.expiry.hasInitialValue();
		this.expiry.refresh();
		this.reporter.initialize(hasInitialValue);
	}

	// ------ GETTER ------

	public MessageBuffer getEventLog() {
		if (eventLog == null) {
			eventLog = new MessageBuffer();
		}
		return eventLog;
	}

	public TrustStoreOps getReporter() {
		return reporter;
	}

	public ExpiryChecker getExpiry() {
		return expiry;
	}

	public VersionInfo getVersionInfo() {
		if (versionInfo == null) {
			versionInfo = new VersionInfo();
		}
		return versionInfo;
	}

	public KeyGuard getFlags() {
		return flags;
	}

	public ProxyProvider getLicense() {
		return license;
	}

	ProxySelectorProvider getLicenseInternal() {
		return license;
	}

	public ToggleListener getUpdater() {
		return updater;
	}

	// ------- SINKOBJECTS --------

	@Override
	public MessageSink getMessageSink() {
		// The message sink is the same lazily created buffer that getEventLog returns, so both
		// calls share one instance.
		return getEventLog();
	}

}
