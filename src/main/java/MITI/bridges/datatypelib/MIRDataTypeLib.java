package MITI.bridges.datatypelib;

import MITI.sdk.MIRSystemPackage;

/**
 * The data store of a model or store connection is its system type and versions.
 */
public class MIRDataTypeLib {
	/** A type with the length and scale in its parentheses, e.g. DECIMAL(10,2); a size missing or not a number is 0. */
	public static class MIRParsedType {
		private String typeName;
		private int length;
		private int scale;

		public static MIRParsedType parseSqlType(String text) {
			MIRParsedType type = new MIRParsedType();
			int open = text.indexOf('(');
			type.typeName = (open < 0 ? text : text.substring(0, open)).trim();
			String[] sizes = open < 0 ? new String[0] : text.substring(open + 1).replaceAll("\\).*", "").split(",");
			type.length = sizes.length > 0 ? number(sizes[0]) : 0;
			type.scale = sizes.length > 1 ? number(sizes[1]) : 0;
			return type;
		}

		private static int number(String size) {
			return size.trim().matches("\\d{1,9}") ? Integer.parseInt(size.trim()) : 0;
		}

		public String getTypeName() {
			return typeName;
		}

		public int getIntLength() {
			return length;
		}

		public int getIntScale() {
			return scale;
		}
	}

	/** Keeps the data store in the catalog's system type and versions. */
	public static void setDataStore(MIRSystemPackage catalog, MIRDataStoreVersion dataStore) {
		catalog.setSystemType(dataStore.getDataStoreType());
		catalog.setSystemMajorVersion(dataStore.getMajorVersion());
		catalog.setSystemMinorVersion(dataStore.getMinorVersion());
		catalog.setSystemReleaseVersion(dataStore.getReleaseVersion());
	}

	/** Never null; not valid when the catalog has no system type. */
	public static MIRDataStoreVersion getDataStore(MIRSystemPackage catalog) {
		return new MIRDataStoreVersion(catalog.getSystemType(), catalog.getSystemMajorVersion(),
				catalog.getSystemMinorVersion(), catalog.getSystemReleaseVersion());
	}
}
