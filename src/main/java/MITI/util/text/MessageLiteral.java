/*
 * Every log overload ends in log(MIRLogger, Throwable, Object...). That method formats the text
 * with getMessage and hands the level and id to the given logger, or to the shared one when the
 * logger is null.
 */
package MITI.util.text;

import MITI.util.log.MIRLogger;

/**
 * A message with its ID and level. The text's {n} are replaced by the arguments in order.
 */
public class MessageLiteral {
	public enum MessageLevel {
		ERROR, WARNING, STATUS, INFO, DEBUG
	}

	private final String id;
	private final TextLiteralCollection.TextLiteral text;
	private final MessageLevel level;

	public MessageLiteral(String id, TextLiteralCollection.TextLiteral text, MessageLevel level) {
		this.id = id;
		this.text = text;
		this.level = level;
	}

	public String getMessage(Object... args) {
		String message = text.getText();
		// Each index replaces all of its placeholders: "{0} of {1}" with arguments "a" and "b"
		// gives "a of b". A null argument prints as null, and a placeholder without an argument
		// stays as written.
		for (int i = 0; args != null && i < args.length; i++)
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		return message;
	}

	public void log(Object... args) {
		log(MIRLogger.getLogger(), null, args);
	}

	public void log(Throwable t, Object... args) {
		log(MIRLogger.getLogger(), t, args);
	}

	public void log(MIRLogger logger, Object... args) {
		log(logger, null, args);
	}

	public void log(Throwable t, MIRLogger logger, Object... args) {
		log(logger, t, args);
	}

	public void log(MIRLogger logger, Throwable t, Object... args) {
		(logger != null ? logger : MIRLogger.getLogger()).log(level, id, getMessage(args), t);
	}
}
