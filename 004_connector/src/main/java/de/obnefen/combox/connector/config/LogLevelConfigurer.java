/*
 * Applies the log level settings held by a Container to six log4j loggers at runtime: one HTTP
 * client package and five application logger classes. Each change is reported through the given
 * logger. applyLogLevel edits the active log4j configuration and refreshes all loggers after each
 * change.
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.log.ConnMessCommLogger;
import de.obnefen.combox.log.ConnMessKeepAliveLogger;
import de.obnefen.combox.log.HeapLogger;
import de.obnefen.combox.log.ProxyLogger;
import de.obnefen.combox.log.StatusChangeLogger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogLevelConfigurer {

	private static final Logger log = LoggerFactory.getLogger(LogLevelConfigurer.class);

	public static void applyLogLevels(Container container, Logger targetLogger) {
		log.debug("Adjusting log levels ...");

		applyLogLevel(container.getSetting(Setting.logLevelHttpclient), "org.apache.http", targetLogger);
		applyLogLevel(container.getSetting(Setting.logLevelMessenger), ConnMessCommLogger.class.getName(), targetLogger);
		applyLogLevel(container.getSetting(Setting.logLevelMessengerKeepAlive), ConnMessKeepAliveLogger.class.getName(), targetLogger);
		applyLogLevel(container.getSetting(Setting.logLevelProxy), ProxyLogger.class.getName(), targetLogger);
		applyLogLevel(container.getSetting(Setting.logLevelRelayclientStatus), StatusChangeLogger.class.getName(), targetLogger);
		applyLogLevel(container.getSetting(Setting.logLevelHeapSize), HeapLogger.class.getName(), targetLogger);

	}

	private static void applyLogLevel(String newLevel, String logger, Logger targetLogger) {
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		Configuration config = context.getConfiguration();

		// A null setting leaves that logger untouched.
		if (newLevel != null) {
			org.apache.logging.log4j.Logger testlogger = LogManager.getLogger(logger);
			if (testlogger != null) {
				Level currentLevel = testlogger.getLevel();
				// Level.toLevel falls back to DEBUG when the text is not a level name.
				Level level = Level.toLevel(newLevel);
				// Nothing is changed or reported when the logger already has the requested level.
				if (currentLevel != level) {
					LoggerConfig loggerConfig = config.getLoggerConfig(logger);
					// getLoggerConfig returns the nearest ancestor's config when the logger has
					// none of its own. Setting that config's level would change every logger under
					// it, so a dedicated config is created instead. It is non-additive and gets
					// the ancestor's appenders copied, so events are written once and to the same
					// outputs.
					if (!logger.equals(loggerConfig.getName())) {
						LoggerConfig parentConfig = loggerConfig;
						loggerConfig = LoggerConfig.createLogger(false, level, logger, null, parentConfig.getAppenderRefs()
								.toArray(new AppenderRef[0]), null, config, null);
						for (AppenderRef ref : parentConfig.getAppenderRefs()) {
							Appender appender = config.getAppender(ref.getRef());
							if (appender != null) {
								loggerConfig.addAppender(appender, ref.getLevel(), ref.getFilter());
							}
						}
						config.addLogger(logger, loggerConfig);
					} else {
						loggerConfig.setLevel(level);
					}
					// updateLoggers makes existing logger instances pick up the changed
					// configuration.
					context.updateLoggers();
					targetLogger.info("Log level reset for '" + logger + "': " + currentLevel + " --> " + loggerConfig.getLevel().name());
				}
			}
		}
	}

}
