package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.Setting;

/**
 * Counts the registration attempts since the last successful registration. The message sender
 * retries an ERROR answer that asks for a password reset until the attempts are exhausted,
 * waiting the relay suspension period between two attempts.
 */
class RegistrationRetry {

	/** Attempts after which a password error is taken as final. */
	static final int MAX_ATTEMPTS = 3;

	private final RelayClientContext context;

	private int attempts;

	RegistrationRetry(RelayClientContext context) {
		this.context = context;
	}

	synchronized void reset() {
		attempts = 0;
	}

	synchronized void recordAttempt() {
		attempts++;
	}

	synchronized boolean isExhausted() {
		return attempts >= MAX_ATTEMPTS;
	}

	int getDelayMillis() {
		return context.getSetting(Setting.relaySuspensionPeriod) * 1000;
	}
}
