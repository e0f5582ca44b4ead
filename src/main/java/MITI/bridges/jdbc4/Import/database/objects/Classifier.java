package MITI.bridges.jdbc4.Import.database.objects;

/**
 * A table, view or synonym of a schema.
 */
public class Classifier extends DbObject {
	private final Schema schema;

	public Classifier(Schema schema, String name) {
		super(getNameString(name));
		this.schema = schema;
	}

	public Schema getSchema() {
		return schema;
	}
}
