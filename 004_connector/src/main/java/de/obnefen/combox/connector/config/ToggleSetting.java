/*
 * Keeps an enabled flag and asks the connector to reconfigure when the flag is set. Every
 * setEnabled(true) reconfigures, even if already enabled, while setEnabled(false) does so only
 * when the flag was true. setEnabledSilently changes the flag without reconfiguring.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ToggleListener;

public class ToggleSetting implements ToggleListener {

	private ConnectorContext connector;

	private boolean enabled;

	public ToggleSetting(ConnectorContext connector) {
		this.connector = connector;
	}

	public void setEnabled(boolean enabled) {
		if (enabled || enabled != this.enabled) {
			this.enabled = enabled;
			connector.reconfigure();
		}
	}

	public void setEnabledSilently(boolean enabled) {
		this.enabled = enabled;
	}
}
