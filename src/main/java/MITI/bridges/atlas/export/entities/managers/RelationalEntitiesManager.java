package MITI.bridges.atlas.export.entities.managers;

import MITI.MIRException;
import MITI.bridges.atlas.export.api.AtlasExportApi;
import MITI.bridges.atlas.export.entities.AtlasEntity;
import MITI.bridges.atlas.export.types.managers.TypesManager;
import MITI.bridges.atlas.export.types.utils.NameUtils;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.Profiler;

/** The entities of a relational database, under the server that the root entity stands for. */
public abstract class RelationalEntitiesManager extends EntitiesManager {
	protected String serverName;

	public RelationalEntitiesManager(TypesManager typesManager, Profiler currentProfiler, AtlasExportApi api) {
		super(typesManager, currentProfiler, api);
	}

	/** Names a root entity "service://" and its encoded name, which is the server name; false for another entity. */
	protected boolean setRootEntityQualifiedName(AtlasEntity entity, AtlasEntity parentEntity, ProfiledObject currentProfiledObject) throws MIRException {
		if (parentEntity != null)
			return false;
		serverName = typesManager.getCurrentServiceType().toLowerCase() + "://" + NameUtils.encodeName(entity.getName(), entity.getTypeName());
		entity.setQualifiedName(serverName);
		return true;
	}
}
