package MITI.bridges.atlas.export.entities.managers;

import MITI.MIRException;
import MITI.bridges.atlas.export.api.AtlasExportApi;
import MITI.bridges.atlas.export.entities.AtlasEntity;
import MITI.bridges.atlas.export.entities.AtlasRelationshipEntity;
import MITI.bridges.atlas.export.entities.EntitiesStore;
import MITI.bridges.atlas.export.types.AtlasTypeDef;
import MITI.bridges.atlas.export.types.managers.TypesManager;
import MITI.bridges.atlas.export.types.utils.NameUtils;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.Profiler;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a profiled model into Atlas entities and relationships. Each object whose class has a type in the
 * TypesManager, and that shouldSkip keeps, becomes an entity under the entity of the nearest object containing it;
 * objects of store connections ("Connection..." classes) stand for objects outside the model. Each lineage link
 * becomes relationships from the entities of its ends to the entity of its transformation.
 */
public abstract class EntitiesManager {
	protected final TypesManager typesManager;
	protected final Profiler currentProfiler;
	protected final AtlasExportApi api;
	protected final EntitiesStore entitiesStore = new EntitiesStore();
	protected final Set<String> processedLineageClassifierMaps = new HashSet<>();

	public EntitiesManager(TypesManager typesManager, Profiler currentProfiler, AtlasExportApi api) {
		this.typesManager = typesManager;
		this.currentProfiler = currentProfiler;
		this.api = api;
	}

	/**
	 * Makes the entities and, unless lineage is skipped, the lineage relationships; posts the types to create that the
	 * server lacks, and backs the entities and the relationships up in numbered files of the split sizes (all in one
	 * when not above 0).
	 */
	public void export() throws MIRException {
		for (ProfiledObject root : currentProfiler.getRootObjects())
			process(root, null);
		if (!api.isSkipLineageSet())
			for (LineageProfileLink link : currentProfiler.getLineageLinks())
				processLineage(link);
		List<?> known = api.getEntityTypeNames();
		api.postTypeDefs(typesManager.getTypeDefs().stream().filter(t -> !known.contains(t.getName())).toList(), "entityDefs", "entityTypes");
		backup(entitiesStore.getEntities(), api.getEntitiesSplitSize(), "entities.json");
		backup(entitiesStore.getRelationships(), api.getRelationshipsSplitSize(), "relationships.json");
	}

	private void process(ProfiledObject profiledObject, AtlasEntity parentEntity) throws MIRException {
		AtlasTypeDef typeDef = shouldSkip(profiledObject) ? null : typesManager.getTypeDef(profiledObject);
		AtlasEntity entity = parentEntity;
		if (typeDef != null) {
			entity = new AtlasEntity(profiledObject.getName(), typeDef.getName(), profiledObject.getName(), false, false);
			for (ProfiledAttribute attribute : profiledObject.getAttributes())
				processAttribute(attribute, entity.getAttributes(), typeDef, profiledObject);
			addNonLeafAttributes(entity, parentEntity, typeDef);
			if (profiledObject.getClassName().startsWith("Connection"))
				processExternalEntity(entity, profiledObject);
			else
				postProcessEntity(entity, parentEntity, profiledObject);
			entitiesStore.addEntity(profiledObject, entity);
		}
		for (ProfiledObject child : profiledObject.getChildren())
			process(child, entity);
	}

	private void processLineage(LineageProfileLink link) throws MIRException {
		ProfiledObject source = link.getSourceNode(), sink = link.getDestinationNode();
		AtlasEntity sourceEntity = entitiesStore.getProcessedEntity(source);
		AtlasEntity sinkEntity = entitiesStore.getProcessedEntity(sink);
		AtlasEntity process = entitiesStore.getProcessedEntity(link.getTransformation());
		if (sourceEntity == null || sinkEntity == null || process == null)
			return;
		checkLineageRelations(source, sink, link, sourceEntity, sinkEntity, source.getClassName(), sink.getClassName(), process);
		addColumnMappingsAttribute(process, source.getName(), sink.getName(), link);
		postProcessLineage(process, sourceEntity, sinkEntity, sink, source, link);
	}

	private void backup(List<?> items, int splitSize, String fileName) {
		int size = splitSize > 0 ? splitSize : items.size();
		for (int i = 0; i < items.size(); i += size)
			api.backup(items.subList(i, Math.min(items.size(), i + size)), fileName, true);
	}

	protected boolean shouldSkip(ProfiledObject profiledObject) {
		return false;
	}

	protected void addNonLeafAttributes(AtlasEntity entity, AtlasEntity parentEntity, AtlasTypeDef typeDef) {
		if (parentEntity != null)
			entity.addNonLeafAttributes(parentEntity, typeDef, true);
	}

	/** Sets the qualified name of an entity of the model. */
	protected abstract void postProcessEntity(AtlasEntity entity, AtlasEntity parentEntity, ProfiledObject currentProfiledObject) throws MIRException;

	/**
	 * Names an entity outside the model "service://" followed by the names of the objects between it and the nearest
	 * object with an entity, and its own, all encoded.
	 */
	protected void processExternalEntity(AtlasEntity entity, ProfiledObject currentProfiledObj) throws MIRException {
		String path = NameUtils.encodeName(entity.getName(), entity.getTypeName());
		for (ProfiledObject o = currentProfiledObj.getParent(); o != null && !entitiesStore.hasEntity(o); o = o.getParent())
			path = NameUtils.encodeName(o.getName(), entity.getTypeName()) + "/" + path;
		entity.setQualifiedName(typesManager.getCurrentServiceType().toLowerCase() + "://" + path);
	}

	protected boolean isSelfLinksAllowed() {
		return false;
	}

	protected void checkLineageRelations(ProfiledObject sourceProfiledObject, ProfiledObject sinkProfileObject, LineageProfileLink lineageProfileLink,
			AtlasEntity sourceEntity, AtlasEntity sinkEntity, String sourceClass, String sinkClass, final AtlasEntity currentProfiledObjectEntity)
			throws MIRException {
		createLineageRelations(sourceEntity, sinkEntity, currentProfiledObjectEntity, sourceClass, sinkClass, lineageProfileLink);
	}

	/** The source feeds the process (sinkEntity), which writes the stored data set. */
	protected void createLineageRelations(AtlasEntity sourceEntity, AtlasEntity sinkStored, AtlasEntity sinkEntity, String sourceClass,
			String sinkClass, LineageProfileLink profileLink) throws MIRException {
		createRelationshipEntity(sourceEntity, sinkEntity, typesManager.getProcessInputsRelationName(), profileLink);
		createRelationshipEntity(sinkEntity, sinkStored, typesManager.getProcessOutputsRelationName(), profileLink);
	}

	/** Keeps the relationship unless both ends are one entity and self links are not allowed. */
	protected void createRelationshipEntity(AtlasEntity fromEntity, AtlasEntity toEntity, String typeName, ProfileLink jLink) throws MIRException {
		if (fromEntity != toEntity || isSelfLinksAllowed())
			entitiesStore.addRelationshipEntity(new AtlasRelationshipEntity(
					fromEntity.getQualifiedName() + ":" + toEntity.getQualifiedName() + ":" + typeName, typeName, jLink, fromEntity, toEntity));
	}

	protected void addColumnMappingsAttribute(AtlasEntity entity, String sourceName, String sinkName, LineageProfileLink lineageProfileLink)
			throws MIRException {
		addColumnMappingsAttribute(entity, sourceName, sinkName, entitiesStore.getProcessedEntity(lineageProfileLink.getSourceNode()),
				entitiesStore.getProcessedEntity(lineageProfileLink.getDestinationNode()));
	}

	protected void addColumnMappingsAttribute(AtlasEntity process, String sourceName, String sinkName, AtlasEntity sourceEntity, AtlasEntity sinkEntity)
			throws MIRException {
		process.addColumnMapping(sourceEntity, sinkEntity, sourceName, sinkName);
	}

	protected void postProcessLineage(AtlasEntity entity, AtlasEntity sourceEntity, AtlasEntity sinkEntity, ProfiledObject sinkProfileObject,
			ProfiledObject sourceProfileObject, LineageProfileLink profileLink) {
	}

	protected void processAttribute(ProfiledAttribute attribute, final Map entityAttributes, final AtlasTypeDef atlasTypeDef,
			final ProfiledObject profiledObject) throws MIRException {
		entityAttributes.put(getAttributeName(attribute, atlasTypeDef), attribute.getValue());
	}

	/** The profile attribute's name without spaces, from a lower-case letter: "Modified Time" gives "modifiedTime". */
	protected String getAttributeName(ProfiledAttribute attribute, AtlasTypeDef atlasTypeDef) {
		String name = attribute.getName().replace(" ", "");
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
