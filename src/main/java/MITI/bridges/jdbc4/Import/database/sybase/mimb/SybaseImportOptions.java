package MITI.bridges.jdbc4.Import.database.sybase.mimb;

import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;

/**
 * The settings of a Sybase import.
 */
public class SybaseImportOptions extends ImportOptions {
	public SybaseImportOptions(String driver, String url) {
		super(driver, url);
	}
}
