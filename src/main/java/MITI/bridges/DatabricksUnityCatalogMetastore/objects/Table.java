package MITI.bridges.DatabricksUnityCatalogMetastore.objects;

import java.util.List;

/**
 * A table or view of a schema; the table type is MANAGED, EXTERNAL, VIEW, ... and a view has its SELECT.
 */
public class Table extends BaseObject {
	private final String tableType;
	private final String tableId;
	private final String viewDefinition;
	private final List<Column> columns;

	public Table(String schema, String name, String comment, String tableType, String tableId, String viewDefinition,
			List<Column> columns) {
		super("TABLE", schema, name, comment);
		this.tableType = tableType;
		this.tableId = tableId;
		this.viewDefinition = viewDefinition;
		this.columns = columns;
	}

	public String getTableType() {
		return tableType;
	}

	public String getTableId() {
		return tableId;
	}

	public String getViewDefinition() {
		return viewDefinition;
	}

	public List<Column> getColumns() {
		return columns;
	}
}
