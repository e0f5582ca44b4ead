package MITI.bridges.atlas.export.entities;

import MITI.sdk.profiles.ProfileLink;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/** An Atlas relationship of a type between two entities, known in the export by a key made from its ends. */
public class AtlasRelationshipEntity implements JSONAware {
	private final String key;
	private final String typeName;
	private final AtlasEntity end1;
	private final AtlasEntity end2;

	/** link: the profile link it stands for, or null; Atlas needs nothing of it. */
	public AtlasRelationshipEntity(String key, String typeName, ProfileLink link, AtlasEntity end1, AtlasEntity end2) {
		this.key = key;
		this.typeName = typeName;
		this.end1 = end1;
		this.end2 = end2;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toJSONString() {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("typeName", typeName);
		json.put("end1", end1.getObjectId());
		json.put("end2", end2.getObjectId());
		return JSONValue.toJSONString(json);
	}
}
