package MITI.bridges.atlas.export.entities.managers;

import MITI.MIRException;
import MITI.bridges.atlas.export.api.AtlasExportApi;
import MITI.bridges.atlas.export.entities.AtlasEntity;
import MITI.bridges.atlas.export.types.AtlasTypeDef;
import MITI.bridges.atlas.export.types.managers.TypesManager;
import MITI.bridges.atlas.export.types.utils.NameUtils;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperation;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledAttribute;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.Profiler;

import java.util.Map;

public class AmazonRedshiftEntitiesManager extends RelationalEntitiesManager {

    public AmazonRedshiftEntitiesManager(TypesManager typesManager, Profiler currentProfiler, AtlasExportApi api) {
        super(typesManager, currentProfiler, api);
    }

    @Override
    protected void postProcessEntity(AtlasEntity entity, AtlasEntity parentEntity, ProfiledObject currentProfiledObject) throws MIRException {

        String prefixService = "redshift://";

        MIRObject object = currentProfiler.getMIRObject(currentProfiledObject.getObjectDefinition());

        if (parentEntity == null) {
            String encodedName = NameUtils.encodeName(object.getName(), entity.getTypeName());
            entity.setQualifiedName(prefixService + encodedName);
        } else {
            String entityName = entity.getName();
            // For operations, both the displayed name and the name encoded into the qualified name
            // become the operation's unique name.
            if (object instanceof MIROperation) {
                entityName = MIRBridgeLib.getOperationUniqueName((MIROperation) object);
                entity.setName(entityName);
            }

            String encodedName = NameUtils.encodeName(entityName, entity.getTypeName());
            String parentQualifiedName = parentEntity.getQualifiedName();

            entity.setQualifiedName(parentQualifiedName + "/" + entity.getQualifiedNameDelimiter() +  encodedName);
        }
    }

    @Override
    protected void postProcessLineage(AtlasEntity entity, AtlasEntity sourceEntity, AtlasEntity sinkEntity, ProfiledObject sinkProfileObject, ProfiledObject sourceProfileObject, LineageProfileLink profileLink) {

    }

    @Override
    protected void createRelationshipEntity(AtlasEntity fromEntity, AtlasEntity toEntity, String typeName, ProfileLink jLink) throws MIRException {
        String lineageEntityFrom = fromEntity.getOriginalTypeName();
        String lineageEntityTo = toEntity.getOriginalTypeName();

        // table -> process: don't create link
        if (lineageEntityFrom.equals("aws_redshift_table") && lineageEntityTo.equals("Process")) {
            return;
        }
        // process -> view: don't create link
        else if (lineageEntityTo.equals("aws_redshift_view") && lineageEntityFrom.equals("Process")) {
            return;
        }
        super.createRelationshipEntity(fromEntity, toEntity, typeName, jLink);
    }

    @Override
    protected void processAttribute(ProfiledAttribute attribute, final Map entityAttributes, final AtlasTypeDef atlasTypeDef, final ProfiledObject profiledObject) throws MIRException {
        String attrName = getAttributeName(attribute, atlasTypeDef);

        // "modifiedTime" is never exported. Other attributes are copied as raw values only when
        // the type definition declares them, and undeclared ones are silently dropped.
        if (attrName.equals("modifiedTime"))
        {
            return;
        }
        if (atlasTypeDef.hasAttribute(attrName))
        {
            entityAttributes.put(attrName, attribute.getValue());
        }
    }

}
