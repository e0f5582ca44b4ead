package MITI.bridges.atlas.export.entities.managers;

import MITI.MIRException;
import MITI.bridges.atlas.export.api.AtlasExportApi;
import MITI.bridges.atlas.export.entities.AtlasEntity;
import MITI.bridges.atlas.export.entities.AtlasRelationshipEntity;
import MITI.bridges.atlas.export.types.AtlasModelType;
import MITI.bridges.atlas.export.types.AtlasTypeDef;
import MITI.bridges.atlas.export.types.managers.TypesManager;
import MITI.bridges.atlas.export.types.utils.MIRTypeDefUtil;
import MITI.bridges.atlas.export.types.utils.NameUtils;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRSqlQuery;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformation;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.Profiler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DMLEntitiesManager extends EntitiesManager {

    //It is hardcoded for azure_sql
    public String QUERY_REFERENCE = AtlasModelType.AZURE_SQL.getPrefix() + "_query_";
    /**
     * Name of the user-defined property whose value lists the path of a query's output table.
     */
    public static final String QUERY_OUTPUT_PROPERTY_NAME = "Output";

    public DMLEntitiesManager(TypesManager typesManager, Profiler currentProfiler, AtlasExportApi api) {
        super(typesManager, currentProfiler, api);
    }

    /**
     * Filled by postProcessEntity and read by getRelevantQuery. A QUERY entity whose object is not
     * a MIRSqlQuery is stored under a null key.
     */
    final HashMap<MIRTransformation,AtlasEntity> transformationToQuery = new HashMap<MIRTransformation,AtlasEntity>();
    /**
     * Pre-incremented on use, so the first fake table's GUID is "fake_external_table1"; it keeps
     * counting across all queries.
     */
    int externalFakeOutputEntitiesCounter = 0;

    private void createQueryOutputTableLineageLink(final MIRSqlQuery mirTransformation, AtlasEntity queryEntity) throws MIRException {
        final MIRPropertyType propertyType = MIRUdpLib.fetchPropertyType(mirTransformation.getRootModel(), mirTransformation.getElementType(), QUERY_OUTPUT_PROPERTY_NAME, (byte) 0, "", "", "SQL_VARCHAR", true);

        String outputValue = null;
        if(propertyType != null) {
            outputValue = MIRUdpLib.getPropertyValueValue(propertyType, mirTransformation);
        }

        if(outputValue == null || outputValue.isEmpty()) {
            return;
        }

        String[] output = outputValue.split("\u2028");
        List<String> list  = Arrays.asList(output);
        Collections.reverse(list);

        String tableTypeName = typesManager.removeServiceType(TypesManager.TABLE).toLowerCase();
        String viewTypeName = typesManager.removeServiceType(TypesManager.VIEW).toLowerCase();
        String storedProcedureTypeName = typesManager.removeServiceType(TypesManager.STORED_PROCEDURE).toLowerCase();

        // The asset type defaults to table. A name containing the view type changes only the Atlas
        // type. "stored procedure" changes both, and since it is checked second it wins when both
        // match.
        String atlasAssetType =  tableTypeName;    //  azure_sql_{tableType}
        String assetType =  tableTypeName;         //  {tableType}

        if (mirTransformation.getName().toLowerCase().contains(viewTypeName)) {
            atlasAssetType = viewTypeName;
        }
        if (mirTransformation.getName().toLowerCase().contains("stored procedure")) {
            atlasAssetType = storedProcedureTypeName;
            assetType = storedProcedureTypeName;
        }

        // The server segment is read from the first store connection of the query's root model.
        MIRStoreConnection connection = mirTransformation.getRootModel().getStoreConnections().first();

        String serverName = "";
        final MIRPropertyType serverProperty = MIRUdpLib.fetchPropertyType(connection.getModel(), connection.getElementType(), "Server", (byte) 0, "Connection", "", "SQL_VARCHAR", true, "");
        if(serverProperty != null) {
            String server = MIRUdpLib.getPropertyValueValue(serverProperty, connection);
            // Without a Server value no server segment is added, and the path follows "://"
            // directly.
            if (server != null && !server.isEmpty()) serverName = server + "/";
        }

        String typeName = AtlasModelType.AZURE_SQL.getPrefix() + "_" + atlasAssetType; //entityType from Atlas (for entity type -> typeName)

        // The qualified name is the MSSQL prefix + "://" + server segment + reversed path, for
        // example prefix + "://srv/orders/dbo/db".
        AtlasEntity tableEntity = new AtlasEntity("fake_external_table" + ++externalFakeOutputEntitiesCounter, typeName, output[0], false, false);
        tableEntity.setQualifiedName(AtlasModelType.MSSQL.getPrefix() + "://" + serverName + String.join("/", output));

        String localServiceMapKey = queryEntity.getTypeName() + ">" + typesManager.getCurrentServiceType().toLowerCase() + "_" + assetType  + ":" + ProfileLink.LINK_TYPE.DATA_LINEAGE;
        // The link GUID combines both qualified names and the service map key, so the same query
        // and path always yield the same GUID.
        String linkGUID = queryEntity.getQualifiedName() + ":" + tableEntity.getQualifiedName() + ":" + localServiceMapKey;

        AtlasRelationshipEntity relationshipLink = new AtlasRelationshipEntity(linkGUID, typesManager.getProcessOutputsRelationName(), null, queryEntity, tableEntity);
        entitiesStore.addRelationshipEntity(relationshipLink);
    }



    @Override
    protected boolean shouldSkip(ProfiledObject pObj)
    {
        // Groups and store contents never become entities.
        if (MIRTypeDefUtil.isGroup(pObj)) {
            return true;
        }

        if(MIRTypeDefUtil.isStoreContent(pObj)) {
            return true;
        }

        return false;
    }

    @Override
    protected void addNonLeafAttributes(AtlasEntity entity, AtlasEntity parentEntity, AtlasTypeDef typeDef)
    {
        // Entities directly under a SCRIPT take the parent's non-leaf attributes with the false
        // flag; all others use the base behavior.
        if(parentEntity != null && parentEntity.getTypeName().equals(TypesManager.SCRIPT)) {
            entity.addNonLeafAttributes(parentEntity, typeDef, false);
        }
        else {
            super.addNonLeafAttributes(entity, parentEntity, typeDef);
        }

    }

    @Override
    protected void postProcessEntity(AtlasEntity entity, AtlasEntity parentEntity, ProfiledObject currentProfiledObject) throws MIRException {

        MIRSqlQuery mirTransformation = null;

        // Only QUERY entities are recorded, before any naming happens, so even root queries can
        // later be found by lineage.
        if(entity.getTypeName().equals(TypesManager.QUERY)) {
            MIRObject object = currentProfiler.getMIRObject(currentProfiledObject.getObjectDefinition());
            if(object instanceof MIRSqlQuery) {
                mirTransformation = (MIRSqlQuery)object;
            }

            transformationToQuery.put(mirTransformation, entity);
        }

        String entityName = entity.getName();

        // A root keeps its bare name and never gets an output-table link.
        if (parentEntity == null) {
            entity.setQualifiedName(entityName);
            return;
        } else {

            if(entity.getTypeName().equals(TypesManager.QUERY_OUTPUT_TABLE))
            {
                // Query output tables are named by their GUID, which makes each one distinct
                // regardless of its name.
                entity.setQualifiedName(String.valueOf(entity.getGuid()));
            }
            else
            {
                String parentQualifiedName = parentEntity.getQualifiedName();
                entity.setQualifiedName( parentQualifiedName + "/" + entityName);
            }

            // The output link is created after the query's qualified name is set, because the link
            // GUID includes that name.
            if(mirTransformation != null) {
                createQueryOutputTableLineageLink(mirTransformation, entity);
            }
        }
    }

    @Override
    protected void processExternalEntity(AtlasEntity entity, ProfiledObject currentProfiledObj) throws MIRException {

        super.processExternalEntity(entity, currentProfiledObj);

        if (api.isEncodeQualifiedName() && entity.getTypeName().equals("azure_sql_table")) {

            String qualifiedName = entity.getQualifiedName();

            String[] qualifiedNameParts = qualifiedName.split("/");
            if (qualifiedNameParts.length < 5) { //do not deal with obj with 4 or less
                return;
            }

            StringBuilder groundNameTemp = new StringBuilder();
            for ( int i = 2; i < qualifiedNameParts.length - 1 ; ++i) {
                groundNameTemp.append(mockEmptyName(qualifiedNameParts[i])).append("/");
            }
            groundNameTemp.insert(0, "mssql://");

            qualifiedName = groundNameTemp + mockEmptyName(NameUtils.encodeName(entity.getName(), entity.getTypeName())) ;
            entity.setQualifiedName(qualifiedName) ;
        }
    }

    /**
     * A blank segment becomes "****", so the rebuilt path keeps its segment count and has no empty
     * parts.
     */
    private String mockEmptyName(String name) {
        if(name!= null && !name.trim().isEmpty()) {
            return name;
        }

        return "****";
    }

    @Override
    protected boolean isSelfLinksAllowed() {
        return true;
    }

    @Override
    protected void checkLineageRelations(ProfiledObject sourceProfiledObject, ProfiledObject sinkProfileObject, LineageProfileLink lineageProfileLink, AtlasEntity sourceEntity, AtlasEntity sinkEntity, String sourceClass, String sinkClass,
                                        final AtlasEntity currentProfiledObjectEntity) throws MIRException {

        // Links without a transformation, or whose transformation has no recorded query, produce
        // no relations.
        AtlasEntity relevantQueryEntity = getRelevantQuery(lineageProfileLink);

        if(relevantQueryEntity == null) {
            return;
        }

        String key = sourceEntity.getGuid() + ":" + relevantQueryEntity.getGuid();

        // add returns false for a key already seen, so each source-to-query and query-to-sink pair
        // is linked once even when many column links share it.
        if (processedLineageClassifierMaps.add(key)) {
            createRelationshipEntity(sourceEntity, relevantQueryEntity, typesManager.getProcessInputsRelationName(), lineageProfileLink);
        }

        key =  relevantQueryEntity.getGuid() + ":" + sinkEntity.getGuid();

        if (processedLineageClassifierMaps.add(key)) {
            createRelationshipEntity(relevantQueryEntity, sinkEntity,typesManager.getProcessOutputsRelationName(), lineageProfileLink);
        }
    }


    @Override
    protected void addColumnMappingsAttribute(AtlasEntity entity, String sourceName, String sinkName, LineageProfileLink lineageProfileLink) throws MIRException {
        AtlasEntity relevantQueryEntity = getRelevantQuery(lineageProfileLink);

        if(relevantQueryEntity == null) {
            return;
        }

        // Mappings go on the query entity instead of the given entity and use the entities already
        // processed for the link's source and destination nodes.
        addColumnMappingsAttribute(relevantQueryEntity, sourceName, sinkName, entitiesStore.getProcessedEntity(lineageProfileLink.getSourceNode()), entitiesStore.getProcessedEntity(lineageProfileLink.getDestinationNode()));
    }

    /**
     * Left empty because checkLineageRelations creates all lineage links for this manager through
     * the query entity.
     */
    @Override
    protected void createLineageRelations(AtlasEntity sourceEntity, AtlasEntity sinkStored, AtlasEntity sinkEntity,
            String sourceClass, String sinkClass, LineageProfileLink profileLink) throws MIRException {

    }

    private AtlasEntity getRelevantQuery(LineageProfileLink lineageProfileLink) throws MIRException {
        // A link with no transformation has no query, which makes its callers skip it.
        if(lineageProfileLink.getTransformation() == null) {
            return null;
        }

        MIRObject transformation = currentProfiler.getMIRObject(lineageProfileLink.getTransformation().getObjectDefinition());
        return transformationToQuery.get(transformation);
    }

    @Override
    protected void postProcessLineage(AtlasEntity entity, AtlasEntity sourceEntity, AtlasEntity sinkEntity, ProfiledObject sinkProfileObject, ProfiledObject sourceProfileObject, LineageProfileLink profileLink) {

    }
}
