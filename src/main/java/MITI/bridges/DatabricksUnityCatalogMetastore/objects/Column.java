package MITI.bridges.DatabricksUnityCatalogMetastore.objects;

/**
 * A column of a table: its position from 0, whether it may be null, its type name (e.g. DECIMAL), type text (e.g.
 * decimal(10,2)), precision and scale.
 */
public class Column {
	private final String name;
	private final int position;
	private final boolean nullable;
	private final String typeName;
	private final String typeText;
	private final int typePrecision;
	private final int typeScale;

	public Column(String name, int position, boolean nullable, String typeName, String typeText, int typePrecision,
			int typeScale) {
		this.name = name;
		this.position = position;
		this.nullable = nullable;
		this.typeName = typeName;
		this.typeText = typeText;
		this.typePrecision = typePrecision;
		this.typeScale = typeScale;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public boolean getNullable() {
		return nullable;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeText() {
		return typeText;
	}

	public Integer getTypePrecision() {
		return typePrecision;
	}

	public Integer getTypeScale() {
		return typeScale;
	}
}
