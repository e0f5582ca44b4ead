/*
 * Declares the Atlas export's error and warning messages in one literal collection.
 */
package MITI.messages.MIRAtlas;

import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

/**
 * Messages of the Atlas export.
 */
public class ATLAS {
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection("AtlasExport") {
	};

	/**
	 * Message ids keep numbering across levels and carry the letter of their level, so the warning
	 * W0003 sits between the errors E0002 and E0004; a new message would take 0005 with the letter
	 * of its own level.
	 */
	public static final MessageLiteral HTTP_ERROR = new MessageLiteral("ATLAS_E0001",
			LITERALS.new TextLiteral("http_error", "The Atlas server answered {0} to '{1}': {2}"), MessageLiteral.MessageLevel.ERROR);
	public static final MessageLiteral CONNECTION_FAILED = new MessageLiteral("ATLAS_E0002",
			LITERALS.new TextLiteral("connection_failed", "Cannot reach the Atlas server at '{0}': {1}"), MessageLiteral.MessageLevel.ERROR);
	public static final MessageLiteral BACKUP_FAILED = new MessageLiteral("ATLAS_W0003",
			LITERALS.new TextLiteral("backup_failed", "Cannot write the backup file '{0}': {1}"), MessageLiteral.MessageLevel.WARNING);
	public static final MessageLiteral UNKNOWN_SERVICE = new MessageLiteral("ATLAS_E0004",
			LITERALS.new TextLiteral("unknown_service", "No Atlas entity types are known for the service '{0}'."), MessageLiteral.MessageLevel.ERROR);
}
