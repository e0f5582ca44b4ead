/*
 * Holds the bridges' specification literals; here there is only the Amazon S3 import's
 * description.
 */
package MITI.messages.MIRBridgeConstants;

import MITI.util.text.BridgeSpecificationLiteral;
import MITI.util.text.TextLiteralCollection;

/**
 * The bridges' specifications.
 */
public class MBLST {
    private static final TextLiteralCollection LITERALS = new TextLiteralCollection("BridgeConstants") {
    };

    /**
     * Its id is the same string as MBI_AMAZONS3's PREFIX, AmazonS3Import.
     */
    public static final BridgeSpecificationLiteral BRIDGE_SPEC_AMAZONS3_IMPORT = new BridgeSpecificationLiteral("AmazonS3Import",
            LITERALS.new TextLiteral("bridge_spec_amazons3_import", "Imports the folders and files of Amazon S3 buckets, "
                    + "with the columns of CSV files, as a directory structure."));
}
