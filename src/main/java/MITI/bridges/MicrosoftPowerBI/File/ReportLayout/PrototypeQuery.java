/*
 * Indexes a visual query's From tables and Select columns by their Name, so a projection's query
 * reference finds its column and a column's source alias finds its table.
 */
package MITI.bridges.MicrosoftPowerBI.File.ReportLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * The query of a visual: its tables (From) by alias and its columns (Select) by query reference.
 */
public class PrototypeQuery {
	private final Map<String, FromTable> fromTables = new HashMap<String, FromTable>();
	private final Map<String, SelectColumn> selectColumns = new HashMap<String, SelectColumn>();

	PrototypeQuery(JSONObject json) {
		// A repeated Name replaces the earlier entry, and an entry with no Name is stored under
		// the null key.
		for (JSONObject from : Json.objects(json, "From"))
			fromTables.put(Json.string(from, "Name"), new FromTable(from));
		for (JSONObject select : Json.objects(json, "Select"))
			selectColumns.put(Json.string(select, "Name"), new SelectColumn(select));
	}

	/**
	 * An unknown reference gives null.
	 */
	public SelectColumn getSelectColumn(String queryRef) {
		return selectColumns.get(queryRef);
	}

	public FromTable getFromTable(String alias) {
		return fromTables.get(alias);
	}
}
