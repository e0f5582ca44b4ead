package MITI.bridges.datatypelib;

import MITI.sdk.MIRSystemPackage;

/**
 * The data store of a model or store connection is its system type and versions.
 */
public class MIRDataTypeLib {
	/** Never null; not valid when the catalog has no system type. */
	public static MIRDataStoreVersion getDataStore(MIRSystemPackage catalog) {
		return new MIRDataStoreVersion(catalog.getSystemType(), catalog.getSystemMajorVersion(),
				catalog.getSystemMinorVersion(), catalog.getSystemReleaseVersion());
	}
}
