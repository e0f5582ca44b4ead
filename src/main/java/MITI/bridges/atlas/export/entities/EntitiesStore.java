package MITI.bridges.atlas.export.entities;

import MITI.sdk.profiles.ProfiledObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The entities made for profiled objects, in the order made, and the relationships, one per key. */
public class EntitiesStore {
	private final Map<ProfiledObject, AtlasEntity> entities = new LinkedHashMap<>();
	private final Map<String, AtlasRelationshipEntity> relationships = new LinkedHashMap<>();

	public void addEntity(ProfiledObject profiledObject, AtlasEntity entity) {
		entities.put(profiledObject, entity);
	}

	public boolean hasEntity(ProfiledObject profiledObject) {
		return entities.containsKey(profiledObject);
	}

	/** The entity made for the object, or else for the nearest object that contains it and has one; null if none. */
	public AtlasEntity getProcessedEntity(ProfiledObject profiledObject) {
		while (profiledObject != null && !entities.containsKey(profiledObject))
			profiledObject = profiledObject.getParent();
		return profiledObject == null ? null : entities.get(profiledObject);
	}

	public void addRelationshipEntity(AtlasRelationshipEntity relationship) {
		relationships.putIfAbsent(relationship.getKey(), relationship);
	}

	public List<AtlasEntity> getEntities() {
		return new ArrayList<>(entities.values());
	}

	public List<AtlasRelationshipEntity> getRelationships() {
		return new ArrayList<>(relationships.values());
	}
}
