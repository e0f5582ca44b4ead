/*
 * Holds a Unity Catalog SQL function as it is read from the catalog: the base class keeps its
 * kind, schema, name and comment, and this class adds its function id, full name, return type and
 * body.
 */
package MITI.bridges.DatabricksUnityCatalogMetastore.objects;

/**
 * A SQL function of a schema: its full name catalog.schema.name, return type and body.
 */
public class Function extends BaseObject {
	private final String functionId;
	private final String fullName;
	private final String returnDataType;
	private final String code;

	public Function(String schema, String name, String comment, String functionId, String fullName,
			String returnDataType, String code) {
		// Every function has the securable kind FUNCTION, just as every Table has TABLE.
		super("FUNCTION", schema, name, comment);
		this.functionId = functionId;
		this.fullName = fullName;
		this.returnDataType = returnDataType;
		this.code = code;
	}

	public String getFunctionId() {
		return functionId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getReturnDataType() {
		return returnDataType;
	}

	public String getCode() {
		return code;
	}
}
