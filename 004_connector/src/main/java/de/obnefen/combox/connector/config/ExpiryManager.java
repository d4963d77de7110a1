/*
 * Keeps an expiry timestamp in epoch milliseconds, stored in the dmsCet setting, and turns it into
 * an OK, WARNING or ERROR status for the connector. refresh loads the timestamp, or starts a fresh
 * period when the dmsCeti marker is present, and resetMaxValue pushes it forward. The status
 * methods compare it with the clock and notify the connector when the status code changes. All
 * checks are skipped once refresh has found a server environment. Until refresh has run, the
 * timestamp is 0, which isExpired treats as expired.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ExpiryChecker;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.log.HeapLogger;
import de.obnefen.combox.support.UtcDates;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpiryManager implements ExpiryChecker {

	private static final Logger log = LoggerFactory.getLogger(ExpiryManager.class);

	private Container connector;

	private boolean serverEnvironment;
	private Result2 expiryStatus = Result2.okResult;
	private long expiryTime;

	private Object lock = new Object();

	ExpiryManager(ConnectorContext config) {
		this.connector = (Container) config;
	}

	@Override
	public void refresh() {
		serverEnvironment = Environment.isEnvironmentSet();
		log.debug("isServerEnvironment = " + serverEnvironment);

		if (serverEnvironment) {
			return;
		}

		// The init marker starts a fresh period of EXPIRY_INTERVAL seconds from now and is then
		// cleared.
		if (hasInitialValue()) {

			log.debug("Initial value found");

			// start a new expiry period and clear the initial marker
			long tmpExpiryTime = System.currentTimeMillis() + getIntervalMillis();
			this.expiryTime = tmpExpiryTime;
			// The timestamp is stored as a decimal string. dmsCeti is set to null so the next
			// refresh reads the stored value instead of starting another period, and the reload
			// makes getSetting see both writes.
			connector.applyValue(Setting.dmsCet, String.valueOf(tmpExpiryTime), false);
			connector.applyValue(Setting.dmsCeti, null, false);
			connector.reloadSettings();
			return;
		}

		log.debug("Initial value not found");

		// evaluate existing value
		String expiry = loadExpiryTime();
		// A blank or missing stored value leaves the timestamp at 0, which isExpired reports as
		// expired.
		if (StringUtils.isBlank(expiry)) {
			this.expiryTime = 0;
		} else {
			this.expiryTime = Long.parseLong(expiry);
		}
		return;
	}

	public void resetMaxValue() {

		if (serverEnvironment) {
			return;
		}

		log.debug("Resetting max value");

		HeapLogger.logHeapUsage();

		this.expiryTime = newExpiryTime();

		String loadedValue = loadExpiryTime();
		long diff = expiryTime - Long.parseLong(loadedValue);
		// The new value is saved only when it lies at least interval/32 past the stored one, or
		// before it. With 3600 s that is 112,500 ms, so frequent calls do not rewrite the setting
		// every time.
		if (diff >= (getIntervalMillis() / 32) || diff < 0) {
			synchronized (lock) {
				connector.applyValue(Setting.dmsCet, expiryTime, false);
				connector.reloadSettings();

				updateExpiryStatus();

				log.debug("Resetted max value saved");
			}
		}

	}

	public boolean isExpired() {
		if (serverEnvironment) {
			return false;
		}

		long maxAlive = expiryTime;

		boolean expired = isExpiredAt(maxAlive);
		if (expired) {
			return true;
		}

		return false;
	}

	public String getExpiryMessage() {
		Object[] params = new Object[] {
				UtcDates.formatDuration(getIntervalMillis())
		};
		return connector.getMessage(connector.getSetting(Setting.connectorLocale), "component.status.EXPIRY_TIME_REACHED", params);
	}

	public void updateExpiryStatus() {
		Result2 newStatus = computeExpiryStatus();
		// Only a change of the status code stores the new result and notifies the connector; a new
		// message with the same code is dropped.
		if (expiryStatus.getStatus() != newStatus.getStatus()) {
			log.debug("-> Changing expiry status: " + expiryStatus.getStatus() + " -> " + newStatus.getStatus());
			this.expiryStatus = newStatus;
			connector.notifyStatusChanged();
		}
	}

	public Result2 getExpiryStatus() {
		updateExpiryStatus();
		return expiryStatus;
	}

	public int getCheckInterval() {
		// A sixteenth of the interval, e.g. 225,000 ms for 3600 s.
		return (int) (getIntervalMillis() / 16);
	}

	private Result2 computeExpiryStatus() {
		// critical ?
		Result2 expiryStatus;
		if (isExpired()) {
			expiryStatus = errorStatus();
		} else {
			// time warning ?
			if (isNearExpiry()) {
				expiryStatus = warningStatus();
			} else {
				// OK
				expiryStatus = Result2.okResult;
			}
		}
		return expiryStatus;
	}

	private Result2 warningStatus() {
		Object[] params = new Object[] {
				UtcDates.formatMillisText("" + expiryTime, connector.getSetting(Setting.connectorLocale))
		};

		String msg = connector.getMessage(connector.getSetting(Setting.connectorLocale), "component.status.EXPIRY_TIME_AT", params);
		Result2 expiryStatus = new Result2(StatusCode.WARNING, msg);
		return expiryStatus;
	}

	private boolean isNearExpiry() {
		if (serverEnvironment) {
			return false;
		}

		long expiryInterval = getIntervalMillis();
		long now = System.currentTimeMillis();
		long maxAlive = expiryTime;
		// Warns while the remaining time is positive but below three quarters of the interval,
		// e.g. under 2,700,000 ms for 3600 s.
		if (maxAlive > 0 && (maxAlive - now) < (expiryInterval * 3 / 4) && (maxAlive - now) > 0) {
			return true;
		}
		return false;
	}

	private Result2 errorStatus() {
		return new Result2(StatusCode.ERROR, getExpiryMessage());
	}

	private boolean isExpiredAt(long maxAlive) {
		// A timestamp of 0 counts as expired, as does any time before now; the exact current
		// millisecond is still valid.
		if (maxAlive != 0 && maxAlive >= System.currentTimeMillis()) {
			return false;
		}
		;

		return true;
	}

	private long newExpiryTime() {
		return System.currentTimeMillis() + getIntervalMillis();
	}

	private long getIntervalMillis() {
		// dmsCed holds seconds as an Integer and is multiplied by a long, so large values do not
		// overflow int.
		return (Integer) connector.getSetting(Setting.dmsCed) * 1000L;
	}

	private String loadExpiryTime() {
		String value = connector.getSetting(Setting.dmsCet);
		if (StringUtils.isBlank(value)) {
			ExpiryManager.log.error("SettingKey for expiry time not set");
			return null;
		}
		return value;
	}

	@Override
	public boolean hasInitialValue() {
		// Compares the setting with a fixed marker string; a null setting yields false.
		return "ObneFen_1967".equals(connector.getSetting(Setting.dmsCeti));
	}

}
