package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * POJO representing a Table of a dataset in the PowerBI REST API, from the dataset tables or the
 * dataset schema of a scan result
 *
 */
public class Table {
	/**
	 * A column; a calculated column has a DAX expression.
	 */
	public static class Column {
		private String name;
		private String dataType;
		private String expression;

		public Column(JSONObject json) {
			this.name = (String) json.get("name");
			this.dataType = (String) json.get("dataType");
			this.expression = (String) json.get("expression");
		}

		public String getName() {
			return name;
		}

		public String getDataType() {
			return dataType;
		}

		public String getExpression() {
			return expression;
		}
	}

	/**
	 * A measure and its DAX expression.
	 */
	public static class Measure {
		private String name;
		private String expression;

		public Measure(JSONObject json) {
			this.name = (String) json.get("name");
			this.expression = (String) json.get("expression");
		}

		public String getName() {
			return name;
		}

		public String getExpression() {
			return expression;
		}
	}

	private String name;
	private List<Column> columns = new ArrayList<Column>();
	private List<Measure> measures = new ArrayList<Measure>();
	private String sourceExpression;

	/**
	 * The source expression is the Power Query (M) expression of the first source entry.
	 */
	public Table(JSONObject json) {
		this.name = (String) json.get("name");
		Object val = json.get("columns");
		if (val instanceof JSONArray) {
			for (Object o : (JSONArray) val) {
				if (o instanceof JSONObject) {
					this.columns.add(new Column((JSONObject) o));
				}
			}
		}
		val = json.get("measures");
		if (val instanceof JSONArray) {
			for (Object o : (JSONArray) val) {
				if (o instanceof JSONObject) {
					this.measures.add(new Measure((JSONObject) o));
				}
			}
		}
		val = json.get("source");
		if (val instanceof JSONArray && !((JSONArray) val).isEmpty() && ((JSONArray) val).get(0) instanceof JSONObject) {
			this.sourceExpression = (String) ((JSONObject) ((JSONArray) val).get(0)).get("expression");
		}
	}

	public String getName() {
		return name;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public List<Measure> getMeasures() {
		return measures;
	}

	public String getSourceExpression() {
		return sourceExpression;
	}
}
