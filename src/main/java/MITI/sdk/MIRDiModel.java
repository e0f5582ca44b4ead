/*
 * Mapping model that links source and destination store connections and owns transformations whose
 * names are kept unique.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRDiModel extends MIRModel {
	/**
	 * INVERSE_ONE: the connection's SourceOfMappingModel role is cleared first. A connection is
	 * therefore the source of at most one mapping model, while this model may hold several.
	 */
	public boolean addSourceStoreConnection(MIRStoreConnection storeConnection) {
		return add("SourceStoreConnection", storeConnection, "SourceOfMappingModel", INVERSE_ONE);
	}

	public boolean addDestinationStoreConnection(MIRStoreConnection storeConnection) {
		return add("DestinationStoreConnection", storeConnection, "DestinationOfMappingModel", INVERSE_ONE);
	}

	public MIRStoreConnection getSourceStoreConnection(String name) {
		return named("SourceStoreConnection", name);
	}

	/**
	 * A clashing transformation is renamed to name(1), name(2)... before it is added as a child.
	 */
	public boolean addTransformationUniqueName(MIRTransformation transformation) {
		return addUniqueName("Transformation", transformation, "^Model", 0);
	}

	public SortedSet<MIRTransformation> getTransformations() {
		return all("Transformation");
	}
}
