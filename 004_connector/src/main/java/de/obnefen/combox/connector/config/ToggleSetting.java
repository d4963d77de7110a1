package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.Config;
import de.obnefen.combox.connector.ToggleListener;

public class ToggleSetting implements ToggleListener {

	private Config connector;

	private boolean enabled;

	public ToggleSetting(Config connector) {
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
