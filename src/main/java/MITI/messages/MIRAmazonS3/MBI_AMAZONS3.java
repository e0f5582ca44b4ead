/*
 * Defines the Amazon S3 import's options and messages, with all texts in one collection named by
 * PREFIX. The option() helper builds each option from an id, a type and a description, and the
 * Miscellaneous option is shared with the file bridges.
 */
package MITI.messages.MIRAmazonS3;

import MITI.messages.MIRFileMetadataCommon.MBI_FILEMCOM;
import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;
import MITI.util.text.TextLiteralCollection;

/**
 * Options and messages of the Amazon S3 import bridge.
 */
public class MBI_AMAZONS3 {
    private static final String PREFIX = "AmazonS3Import";
    private static final TextLiteralCollection LITERALS = new TextLiteralCollection(PREFIX) {
    };

    /**
     * Returns the same string that names the literal collection.
     */
    public static String prefix() {
        return PREFIX;
    }

    /**
     * The id serves both as the shown name and as the key prefix: "Access key" yields keys "Access
     * key_name", "Access key_desc" and "Access key_default", the last with an empty text. Every
     * call reads LITERALS, so LITERALS must stay declared above the options.
     */
    private static BridgeOptionLiteral option(String id, BridgeOptionType type, String description) {
        return new BridgeOptionLiteral(id, type, LITERALS.new TextLiteral(id + "_name", id),
                LITERALS.new TextLiteral(id + "_desc", description), LITERALS.new TextLiteral(id + "_default", ""));
    }

    /**
     * PASSWORD type, like the secret key below; the description says that when it is set it
     * replaces the access and secret keys.
     */
    public static final BridgeOptionLiteral BP_SECRET_AMAZON_ACCESS_TOKEN = option("Access token", BridgeOptionType.PASSWORD,
            "Temporary credentials as a serialized cloud identity token, or the Secrets Manager ARN of a secret "
                    + "that holds one. They replace the access and secret keys.");
    public static final BridgeOptionLiteral BP_ACCESS_KEY = option("Access key", BridgeOptionType.STRING,
            "The access key id. Empty uses the default AWS credentials.");
    public static final BridgeOptionLiteral BP_SECRET_KEY = option("Secret key", BridgeOptionType.PASSWORD,
            "The secret access key, or the Secrets Manager ARN of a secret that holds it.");
    public static final BridgeOptionLiteral BP_ROOT_DIR = option("Root directory", BridgeOptionType.STRING,
            "The folders to import, separated by ';', e.g. s3://bucket/data. Empty imports every bucket.");
    /** The file bridges' Miscellaneous option, which also takes -s3.region <region> and -s3.url <url>. */
    public static final BridgeOptionLiteral BP_MISCELLANEOUS = MBI_FILEMCOM.BP_MISCELLANEOUS;

    public static final MessageLiteral MSG_LISTED_BUCKET = new MessageLiteral("MBI_AMAZONS3_I0001",
            LITERALS.new TextLiteral("msg_listed_bucket", "Listed the bucket '{0}'."), MessageLevel.INFO);
}
