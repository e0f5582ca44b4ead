/*
 * A java.util.logging handler that forwards each record it accepts to the bridge logger as a debug
 * message, prefixed with the source logger's name and keeping any throwable.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.log.MIRLogger;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Writes the java.util.logging records of the libraries to the bridge's log.
 */
public class LogAppender extends Handler {
	private final MIRLogger logger;

	public LogAppender(MIRLogger logger) {
		this.logger = logger;
		setFormatter(new SimpleFormatter());
	}

	@Override
	public void publish(LogRecord record) {
		// Applies the handler's level and filter before anything is written.
		if (isLoggable(record)) {
			// formatMessage fills the record's parameters into its text, but without the date and
			// level lines of a full format.
			BLIB.DBG_DEBUG.log(logger, record.getThrown(), record.getLoggerName() + ": " + getFormatter().formatMessage(record));
		}
	}

	/**
	 * Nothing is buffered, because each record is written as soon as it is published.
	 */
	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
