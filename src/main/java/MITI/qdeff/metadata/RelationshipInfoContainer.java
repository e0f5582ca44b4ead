/*
 * Collects the column identities from a query's metadata JSON, keeping the order of the JSON
 * array.
 */
package MITI.qdeff.metadata;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * The RelationshipInfoContainer entry of a query's metadata: the identities of its columns.
 */
public class RelationshipInfoContainer {
	private final List<String> columnIdentities = new ArrayList<String>();

	public RelationshipInfoContainer(JSONObject json) {
		// Uses the lowercase key when present, else the capitalized one. If neither holds a list,
		// the identities stay empty, and a non-string element makes the cast throw
		// ClassCastException.
		Object identities = json.containsKey("columnIdentities") ? json.get("columnIdentities") : json.get("ColumnIdentities");
		if (identities instanceof List)
			for (Object identity : (List<?>) identities)
				columnIdentities.add((String) identity);
	}

	public List<String> getColumnIdentities() {
		return columnIdentities;
	}
}
