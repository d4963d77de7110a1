/*
 * Routes log calls from the proxy library's Logger into the ProxySelectorProvider logger, mapping
 * each library level to the matching SLF4J level.
 */
package de.obnefen.combox.connector.config;

import com.github.markusbernhardt.proxy.util.Logger.LogBackEnd;
import com.github.markusbernhardt.proxy.util.Logger.LogLevel;

import java.text.MessageFormat;

class ProxyLogBackEnd implements LogBackEnd {

	final ProxyManager component;

	ProxyLogBackEnd(ProxyManager component) {
		this.component = component;
	}

	@Override
	public void log(Class<?> clazz, LogLevel level, String message, Object... params) {
		// Parameters are inserted with MessageFormat, so "Proxy {0}" with "direct" gives "Proxy
		// direct", and single quotes in the message act as escapes.
		String formatted = MessageFormat.format(message, params);
		switch (level) {
		case ERROR:
			ProxySelectorProvider.LOG.error(formatted);
			break;
		case WARNING:
			ProxySelectorProvider.LOG.warn(formatted);
			break;
		case INFO:
			ProxySelectorProvider.LOG.info(formatted);
			break;
		case TRACE:
			ProxySelectorProvider.LOG.trace(formatted);
			break;
		case DEBUG:
		// DEBUG and any other level are logged at debug.
		default:
			ProxySelectorProvider.LOG.debug(formatted);
			break;
		}
	}

	public boolean isLogginEnabled(LogLevel level) {
		switch (level) {
		case ERROR:
			return ProxySelectorProvider.LOG.isErrorEnabled();
		case WARNING:
			return ProxySelectorProvider.LOG.isWarnEnabled();
		case INFO:
			return ProxySelectorProvider.LOG.isInfoEnabled();
		case TRACE:
			return ProxySelectorProvider.LOG.isTraceEnabled();
		case DEBUG:
			return ProxySelectorProvider.LOG.isDebugEnabled();

		default:
			// Unknown levels are reported as disabled here, although log writes them at debug.
			return false;
		}
	}
}
