package MITI.bridges.MicrosoftSqlServerAs.Import;

import java.util.Map;

import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.sdk.MIRDerivedType;

/**
 * The data store of a tabular model, and the SQL data type of each tabular data type.
 */
public class TabularModelDataTypeMapper {
	private static final TabularModelDataTypeMapper instance = new TabularModelDataTypeMapper();
	private static final Map<String, String> DATA_TYPES = Map.of("string", "SQL_VARCHAR", "int64", "SQL_BIGINT",
			"double", "SQL_DOUBLE", "decimal", "SQL_NUMERIC", "datetime", "SQL_TIMESTAMP", "boolean", "SQL_BIT",
			"binary", "SQL_VARBINARY");

	public static TabularModelDataTypeMapper get() {
		return instance;
	}

	public MIRDataStoreVersion getTargetDataStore() {
		return new MIRDataStoreVersion("MICROSOFT SSAS TABULAR", 0, 0, 0);
	}

	/** A new type named after the tabular data type, in any case, of its SQL data type, or UNDEFINED (variant, unknown). */
	public MIRDerivedType getType(String dataType) {
		String name = dataType == null ? "unknown" : dataType;
		MIRDerivedType type = new MIRDerivedType();
		type.setName(name);
		type.setDataType(DATA_TYPES.getOrDefault(name.toLowerCase(), "UNDEFINED"));
		return type;
	}
}
