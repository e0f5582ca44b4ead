package MITI.bridges.json.Import.model;

import java.util.LinkedHashSet;
import java.util.Set;

import MITI.bridges.json.Import.metadata.DbType.FieldType;

/** A scalar property, with the types it was seen with in order. */
public class JsonProperty {
	final Set<FieldType> types = new LinkedHashSet<FieldType>();

	public FieldType getType() {
		return types.iterator().next();
	}
}
