/*
 * Reads one Select entry of a visual query. It unwraps an aggregation to its inner expression
 * first. From a Column or Measure reference it takes the source alias and property. From a
 * HierarchyLevel it takes the source, hierarchy and level. Fields of a branch that is not taken
 * stay null.
 */
package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * A column of a visual's query: a column or measure (property) of a table alias, maybe aggregated,
 * or a level of a hierarchy.
 */
public class SelectColumn {
	private final String name;
	private String source;
	private String property;
	private String hierarchy;
	private String level;
	private final boolean measure;

	SelectColumn(JSONObject json) {
		name = Json.string(json, "Name");
		// For an aggregated column such as a sum of Sales.Amount, the Column reference sits under
		// Aggregation.Expression. Unwrapping it gives the same source and property as the plain
		// column.
		JSONObject field = Json.object(json, "Aggregation", "Expression");
		if (field == null)
			field = json;
		JSONObject column = Json.object(field, "Column"), measureField = Json.object(field, "Measure");
		JSONObject hierarchyLevel = Json.object(field, "HierarchyLevel");
		measure = measureField != null;
		// When both Column and Measure are present, Column supplies source and property, but
		// isMeasure still reports true.
		if (column != null || measure) {
			JSONObject ref = column != null ? column : measureField;
			source = Json.string(ref, "Expression", "SourceRef", "Source");
			property = Json.string(ref, "Property");
		} else if (hierarchyLevel != null) {
			// The hierarchy's source alias sits two Expression levels down, under Hierarchy.
			source = Json.string(hierarchyLevel, "Expression", "Hierarchy", "Expression", "SourceRef", "Source");
			hierarchy = Json.string(hierarchyLevel, "Expression", "Hierarchy", "Hierarchy");
			level = Json.string(hierarchyLevel, "Level");
		}
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public String getProperty() {
		return property;
	}

	public String getHierarchy() {
		return hierarchy;
	}

	public String getLevel() {
		return level;
	}

	public boolean isMeasure() {
		return measure;
	}
}
