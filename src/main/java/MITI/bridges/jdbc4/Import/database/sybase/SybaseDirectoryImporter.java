package MITI.bridges.jdbc4.Import.database.sybase;

import MITI.bridges.jdbc4.Import.database.multimodel.SchemaBasedDirectoryImporter;

/**
 * The directory structure of a Sybase database: a node per schema (owner).
 */
public class SybaseDirectoryImporter extends SchemaBasedDirectoryImporter {
}
