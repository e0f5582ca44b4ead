package MITI.util.log;

import MITI.util.text.MessageLiteral.MessageLevel;

/**
 * Writes each message as "LEVEL ID: text" to standard error. DEBUG messages are written only when
 * the system property miti.log.level is DEBUG.
 */
public class MIRLogger {
	private static final MIRLogger logger = new MIRLogger();

	public static MIRLogger getLogger() {
		return logger;
	}

	public synchronized void log(MessageLevel level, String id, String text, Throwable t) {
		boolean debug = "DEBUG".equalsIgnoreCase(System.getProperty("miti.log.level"));
		if (level == MessageLevel.DEBUG && !debug)
			return;
		System.err.println(level + " " + id + ": " + text);
		if (t != null && debug)
			t.printStackTrace();
	}
}
