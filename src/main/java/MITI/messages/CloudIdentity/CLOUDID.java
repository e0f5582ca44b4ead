/*
 * Defines a fixed catalogue of cloud identity messages as static constants, each pairing a code,
 * text from CloudIdentityLiterals and a severity level, plus a shared prefix string returned by a
 * static accessor.
 */
package MITI.messages.CloudIdentity;

import MITI.literals.CloudIdentityLiterals;
import MITI.util.text.MessageLiteral;

public class CLOUDID {
    private static final String PREFIX = "GetSecrets";

    /**
     * Returns the PREFIX constant unchanged; its value differs from the class name.
     */
    public static String prefix() {
        return PREFIX;
    }

    public static final MessageLiteral ERR_GOOGLE_NOT_SUPPORTED = new MessageLiteral("SV_I0001",CloudIdentityLiterals.ERR_GOOGLE_NOT_SUPPORTED, MessageLiteral.MessageLevel.ERROR);
    public static final MessageLiteral ERR_UNKNOWN_PROVIDER = new MessageLiteral("SV_I0002",CloudIdentityLiterals.ERR_UNKNOWN_PROVIDER, MessageLiteral.MessageLevel.ERROR);
    /**
     * Codes run from SV_I0001 to SV_I0008 with no repeats, and SV_I0008 sits among the errors
     * rather than in code order, so the next free code is SV_I0009.
     */
    public static final MessageLiteral ERR_UNKNOWN_SERVICE = new MessageLiteral("SV_I0008",CloudIdentityLiterals.ERR_UNKNOWN_SERVICE, MessageLiteral.MessageLevel.ERROR);
    public static final MessageLiteral ERR_CAN_NOT_RETRIEVE = new MessageLiteral("SV_I0003",CloudIdentityLiterals.ERR_CAN_NOT_RETRIEVE, MessageLiteral.MessageLevel.ERROR);
    public static final MessageLiteral ERR_WRONG_NUMBER_OF_ARGUMENTS = new MessageLiteral("SV_I0004",CloudIdentityLiterals.ERR_WRONG_NUMBER_OF_ARGUMENTS, MessageLiteral.MessageLevel.ERROR);
    public static final MessageLiteral ERR_MISSED_ARG = new MessageLiteral("SV_I0005",CloudIdentityLiterals.ERR_MISSED_ARG, MessageLiteral.MessageLevel.ERROR);

    /**
     * These two entries use level INFO; every other entry here uses ERROR.
     */
    public static final MessageLiteral INFO_DETECTED_PROVIDER = new MessageLiteral("SV_I0006",CloudIdentityLiterals.INFO_DETECTED_PROVIDER, MessageLiteral.MessageLevel.INFO);
    public static final MessageLiteral INFO_RETRIVIED_SECRET = new MessageLiteral("SV_I0007",CloudIdentityLiterals.INFO_RETRIVIED_SECRET, MessageLiteral.MessageLevel.INFO);

}
