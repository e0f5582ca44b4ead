/*
 * Builds DB2 qualified names and filters the two process lineage links. A root entity is named
 * from the lowercased service type, "://", its delimiter and its encoded name, and that value is
 * also kept in the inherited serverName. Children append "/", their delimiter and their encoded
 * name to the parent's qualified name. Lineage adds an input link into the sink entity and an
 * output link from it to the stored sink, each skipped for one schema/view-query pairing.
 */
package MITI.bridges.atlas.export.entities.managers;

import MITI.MIRException;
import MITI.bridges.atlas.export.api.AtlasExportApi;
import MITI.bridges.atlas.export.entities.AtlasEntity;
import MITI.bridges.atlas.export.types.managers.TypesManager;
import MITI.bridges.atlas.export.types.utils.NameUtils;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.Profiler;

public class DB2EntitiesManager extends RelationalEntitiesManager {
    
	protected String currentDatabaseName = null;
	
    public DB2EntitiesManager(TypesManager typesManager, Profiler currentProfiler, AtlasExportApi api) {
        super(typesManager,currentProfiler, api);
    }
    
    @Override
    protected void postProcessEntity(AtlasEntity entity, AtlasEntity parentEntity, ProfiledObject currentProfiledObject) throws MIRException {

        // The helper returns true only for a root, so parentEntity is non-null in the else branch.
        if(setRootEntityQualifiedName(entity, parentEntity, currentProfiledObject)) {
            return;
        }
        else {
            String encodedName = NameUtils.encodeName(entity.getName(), entity.getTypeName());
            String parentQualifiedName = parentEntity.getQualifiedName();
            entity.setQualifiedName(parentQualifiedName + "/" + entity.getQualifiedNameDelimiter() + encodedName);
        }
    }

    @Override
    protected boolean setRootEntityQualifiedName(AtlasEntity entity, AtlasEntity parentEntity, ProfiledObject currentProfiledObject) throws MIRException {

        if (parentEntity == null) {
            String encodedName = NameUtils.encodeName(entity.getName(), entity.getTypeName());

            serverName = typesManager.getCurrentServiceType().toLowerCase() + "://" + entity.getQualifiedNameDelimiter() + encodedName;
            entity.setQualifiedName(serverName);

            return true;
        }

        return false;
    }
    
    @Override
    protected void createLineageRelations(AtlasEntity sourceEntity, AtlasEntity sinkStored, AtlasEntity sinkEntity,
            String sourceClass, String sinkClass, LineageProfileLink profileLink) throws MIRException {
        
    	String sourceEntityTypeName = sourceEntity.getTypeName();
    	String sinkStoredTypeName = sinkStored.getTypeName();    	
    	String sinkEntityTypeName = sinkEntity.getTypeName();

        // The two checks are independent. The input link is skipped only for a db2_schema source
        // feeding a db2_view_query sink. The output link is skipped only for a db2_view_query sink
        // paired with a db2_schema sinkStored.
        if(!sourceEntityTypeName.equals("db2_schema") || !sinkEntityTypeName.equals("db2_view_query")) {
            // The sink entity acts as the process: inputs point from the source into it, and
            // outputs point from it to sinkStored.
            createRelationshipEntity(sourceEntity, sinkEntity, typesManager.getProcessInputsRelationName(), profileLink);
        }
        if(!sinkEntityTypeName.equals("db2_view_query") || !sinkStoredTypeName.equals("db2_schema")) {
            createRelationshipEntity(sinkEntity, sinkStored, typesManager.getProcessOutputsRelationName(), profileLink);
        }
        
    }
    
}
