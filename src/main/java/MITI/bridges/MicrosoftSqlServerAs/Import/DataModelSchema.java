package MITI.bridges.MicrosoftSqlServerAs.Import;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A tabular model definition (JSON): its tables with their columns, measures, partitions and hierarchies, its
 * relationships, shared expressions and annotations. A missing value reads as null, a missing list as empty.
 */
public class DataModelSchema {
	private final Model model;

	public DataModelSchema(JSONObject json) {
		Object model = json.get("model");
		this.model = model instanceof JSONObject ? new Model((JSONObject) model) : null;
	}

	public Model getModel() {
		return model;
	}

	/** The annotation of that name, or null. */
	public static Annotation getAnnotation(List<Annotation> annotations, String name) {
		for (Annotation annotation : annotations)
			if (name.equals(annotation.getName()))
				return annotation;
		return null;
	}

	/** An object of the definition; a measure or shared expression is no more. */
	public static class Item {
		final JSONObject json;

		Item(JSONObject json) {
			this.json = json;
		}

		/** A text value; an expression or description may be an array of lines, joined here by line breaks. */
		String text(JSONObject json, String key) {
			Object value = json.get(key);
			if (value instanceof JSONArray) {
				StringBuilder lines = new StringBuilder();
				for (Object line : (JSONArray) value)
					lines.append(lines.length() > 0 ? "\n" : "").append(line);
				return lines.toString();
			}
			return value == null ? null : value.toString();
		}

		<T> List<T> list(String key, Function<JSONObject, T> item) {
			List<T> items = new ArrayList<T>();
			if (json.get(key) instanceof JSONArray)
				for (Object o : (JSONArray) json.get(key))
					if (o instanceof JSONObject)
						items.add(item.apply((JSONObject) o));
			return items;
		}

		public String getName() {
			return text(json, "name");
		}

		public String getDescription() {
			return text(json, "description");
		}

		public String getExpression() {
			return text(json, "expression");
		}
	}

	public static class Model extends Item {
		Model(JSONObject json) {
			super(json);
		}

		public List<Table> getTables() {
			return list("tables", Table::new);
		}

		public List<Relationship> getRelationships() {
			return list("relationships", Relationship::new);
		}

		/** The shared expressions: M queries, parameters and functions. */
		public List<Item> getExpressions() {
			return list("expressions", Item::new);
		}

		public List<Annotation> getAnnotations() {
			return list("annotations", Annotation::new);
		}
	}

	public static class Table extends Item {
		Table(JSONObject json) {
			super(json);
		}

		public List<Column> getColumns() {
			return list("columns", Column::new);
		}

		public List<Item> getMeasures() {
			return list("measures", Item::new);
		}

		public List<Partition> getPartitions() {
			return list("partitions", Partition::new);
		}

		public List<Hierarchy> getHierarchies() {
			return list("hierarchies", Hierarchy::new);
		}
	}

	/** A column; its type is data (when absent), calculated (with an expression), rowNumber... */
	public static class Column extends Item {
		Column(JSONObject json) {
			super(json);
		}

		public String getDataType() {
			return text(json, "dataType");
		}

		public String getType() {
			return text(json, "type");
		}

		/** The column's name in the result of the table's partition query. */
		public String getSourceColumn() {
			return text(json, "sourceColumn");
		}
	}

	/** A partition, whose source type is m (Power Query), calculated (DAX)... */
	public static class Partition extends Item {
		Partition(JSONObject json) {
			super(json);
		}

		private JSONObject source() {
			return json.get("source") instanceof JSONObject ? (JSONObject) json.get("source") : new JSONObject();
		}

		public String getSourceType() {
			return text(source(), "type");
		}

		@Override
		public String getExpression() {
			return text(source(), "expression");
		}
	}

	public static class Hierarchy extends Item {
		Hierarchy(JSONObject json) {
			super(json);
		}

		public List<Level> getLevels() {
			return list("levels", Level::new);
		}
	}

	public static class Level extends Item {
		Level(JSONObject json) {
			super(json);
		}

		public int getOrdinal() {
			return json.get("ordinal") instanceof Number ? ((Number) json.get("ordinal")).intValue() : 0;
		}

		public String getColumn() {
			return text(json, "column");
		}
	}

	public static class Relationship extends Item {
		Relationship(JSONObject json) {
			super(json);
		}

		public String getFromTable() {
			return text(json, "fromTable");
		}

		public String getFromColumn() {
			return text(json, "fromColumn");
		}

		public String getToTable() {
			return text(json, "toTable");
		}

		public String getToColumn() {
			return text(json, "toColumn");
		}
	}

	public static class Annotation extends Item {
		Annotation(JSONObject json) {
			super(json);
		}

		public String getValue() {
			return text(json, "value");
		}
	}
}
