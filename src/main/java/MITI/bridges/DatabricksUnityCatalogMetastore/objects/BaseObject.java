package MITI.bridges.DatabricksUnityCatalogMetastore.objects;

/**
 * A Unity Catalog securable read from the catalog: its kind (TABLE, FUNCTION), schema, name and comment.
 */
public abstract class BaseObject {
	private final String securableType;
	private final String schema;
	private final String name;
	private final String comment;

	protected BaseObject(String securableType, String schema, String name, String comment) {
		this.securableType = securableType;
		this.schema = schema;
		this.name = name;
		this.comment = comment;
	}

	public String getSecurableType() {
		return securableType;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}
}
