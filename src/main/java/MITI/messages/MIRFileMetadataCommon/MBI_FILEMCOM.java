/*
 * Declares the option descriptions and messages shared by the file system imports, as static
 * constants whose texts are keyed in the FileMetadataCommon collection. The helpers need LITERALS
 * to be initialized first, which its place above every constant ensures, since static initializers
 * run in textual order.
 */
package MITI.messages.MIRFileMetadataCommon;

import MITI.util.text.BridgeOptionLiteral;
import MITI.util.text.BridgeOptionLiteral.BridgeOptionType;
import MITI.util.text.MessageLiteral;
import MITI.util.text.MessageLiteral.MessageLevel;
import MITI.util.text.TextLiteralCollection;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * Options and messages that the file system bridges share.
 */
public class MBI_FILEMCOM {
    /**
     * The collection name is given inline here, and no accessor exposes it.
     */
    private static final TextLiteralCollection LITERALS = new TextLiteralCollection("FileMetadataCommon") {
    };

    private static TextLiteral text(String key, String text) {
        return LITERALS.new TextLiteral(key, text);
    }

    private static BridgeOptionLiteral option(String id, BridgeOptionType type, String description) {
        // Each option yields the keys id_name, id_desc and id_default, such as "Include
        // filter_desc", and its name text is the id itself.
        return new BridgeOptionLiteral(id, type, text(id + "_name", id), text(id + "_desc", description), text(id + "_default", ""));
    }

    public static final BridgeOptionLiteral BP_INCLUDE_FILTER = option("Include filter", BridgeOptionType.STRING,
            "The files to import, as patterns of their path below the root separated by ';' (* any text, ? one "
                    + "character), e.g. *.csv. Empty imports all.");
    public static final BridgeOptionLiteral BP_EXCLUDE_FILTER = option("Exclude filter", BridgeOptionType.STRING,
            "The files to leave out, as patterns like the include filter's.");
    public static final BridgeOptionLiteral BP_PARTITION_FILTER = option("Partition filter", BridgeOptionType.STRING,
            "The partition folders (key=value) to read, as patterns separated by ';', e.g. year=2024. Empty reads all.");
    /**
     * One text holds four switches, one per line split by \n.
     */
    public static final BridgeOptionLiteral BP_MISCELLANEOUS = option("Miscellaneous", BridgeOptionType.STRING,
            "-hadoop key=value[;key=value]: Hadoop settings of the file system.\n"
                    + "-sample.size <n>: the sample size of the files.\n"
                    + "-threads.count <n>: threads that browse.\n"
                    + "-incremental.debug: logs each file and whether its model came from the cache.");

    public static final MessageLiteral MSG_STARTING_IMPORT = new MessageLiteral("MBI_FILEMCOM_S0001",
            text("msg_starting_import", "Starting the file system import."), MessageLevel.STATUS);
    /**
     * {0} and {1} mark the two counts the text expects, folders first.
     */
    public static final MessageLiteral MSG_FOLDERS_AND_FILES = new MessageLiteral("MBI_FILEMCOM_I0002",
            text("msg_folders_and_files", "Read {0} folders and {1} files."), MessageLevel.INFO);
    public static final MessageLiteral MSG_CACHE_STATISTIC = new MessageLiteral("MBI_FILEMCOM_I0003",
            text("msg_cache_statistic", "{0} of {1} file models came from the cache."), MessageLevel.INFO);
    public static final MessageLiteral MSG_CACHED_FILE = new MessageLiteral("MBI_FILEMCOM_I0004",
            text("msg_cached_file", "File '{0}': model from the cache: {1}."), MessageLevel.INFO);
    public static final MessageLiteral ERR_CANNOT_READ = new MessageLiteral("MBI_FILEMCOM_E0005",
            text("err_cannot_read", "Cannot read '{0}': {1}"), MessageLevel.ERROR);
}
