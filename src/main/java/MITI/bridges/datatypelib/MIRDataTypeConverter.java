package MITI.bridges.datatypelib;

import java.util.LinkedHashMap;
import java.util.Map;

import MITI.sdk.MIRDerivedType;

/**
 * Converts the data types of a data store into the model's SQL data types, by the type's name.
 */
public class MIRDataTypeConverter {
	private static final Map<String, String> DATA_TYPES = new LinkedHashMap<String, String>();

	static {
		String[] table = { "N?CHAR|CHARACTER|BPCHAR", "SQL_CHAR",
				"N?VARCHAR2?|CHARACTER VARYING|STRING|VARGRAPHIC", "SQL_VARCHAR",
				"N?CLOB|N?TEXT|LONG|LONG VARCHAR|JSONB?|XML", "SQL_LONGVARCHAR",
				"INT|INTEGER|INT4|SERIAL|MEDIUMINT", "SQL_INTEGER",
				"SMALLINT|INT2|TINYINT|BYTEINT|SMALLSERIAL", "SQL_SMALLINT",
				"BIGINT|INT8|INT64|BIGSERIAL", "SQL_BIGINT",
				"NUMBER|NUMERIC|DECIMAL|DEC|MONEY|SMALLMONEY", "SQL_NUMERIC",
				"FLOAT|DOUBLE|DOUBLE PRECISION|BINARY_DOUBLE|FLOAT8", "SQL_DOUBLE",
				"REAL|BINARY_FLOAT|FLOAT4", "SQL_REAL",
				"DATE", "SQL_DATE",
				"TIMESTAMP.*|DATETIME.*|SMALLDATETIME", "SQL_TIMESTAMP",
				"TIME.*", "SQL_TIME",
				"BOOLEAN|BOOL|BIT", "SQL_BIT",
				"BINARY|VARBINARY|RAW|BYTEA|VARBYTE|BYTE", "SQL_VARBINARY",
				"BLOB|LONG RAW|IMAGE", "SQL_LONGVARBINARY" };
		for (int i = 0; i < table.length; i += 2)
			DATA_TYPES.put(table[i], table[i + 1]);
	}

	/** The type names of a source data store that it means otherwise than the generic rows. */
	private static final Map<String, Map<String, String>> STORE_TYPES = Map.of("DATABRICKS",
			Map.of("LONG", "SQL_BIGINT", "SHORT", "SQL_SMALLINT", "BYTE", "SQL_SMALLINT"));

	private final MIRDataStoreVersion targetDataStore;
	private final Map<String, String> dataTypes;

	public MIRDataTypeConverter(MIRDataStoreVersion source, String target) {
		targetDataStore = new MIRDataStoreVersion(target, 0, 0, 0);
		dataTypes = new LinkedHashMap<String, String>(STORE_TYPES.getOrDefault(
				source != null && source.isValid() ? source.getDataStoreType().toUpperCase() : "", Map.of()));
		dataTypes.putAll(DATA_TYPES);
	}

	/** The data store of the target names, with no version. */
	public MIRDataStoreVersion getTargetDataStore() {
		return targetDataStore;
	}

	/** True for no type, or one whose data type is UNDEFINED in any case. */
	public static boolean isUndefined(MIRDerivedType type) {
		return type == null || "UNDEFINED".equalsIgnoreCase(type.getDataType());
	}

	/** A new derived type with the name, length and scale, and the data type that its name maps to, or UNDEFINED. */
	public MIRDerivedType getImportType(String name, int length, int scale, String text) {
		MIRDerivedType type = new MIRDerivedType();
		type.setName(name);
		type.setLength(length);
		type.setScale(scale);
		type.setDataType("UNDEFINED");
		for (Map.Entry<String, String> entry : dataTypes.entrySet())
			if (name.toUpperCase().matches(entry.getKey())) {
				type.setDataType(entry.getValue());
				break;
			}
		return type;
	}
}
