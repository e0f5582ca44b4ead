package MITI.sdk;

import java.util.SortedSet;

public class MIRHierarchy extends MIRModelObject {
	public SortedSet<MIRHierarchyLevelAssociation> getHierarchyLevelAssociations() {
		return all("HierarchyLevelAssociation");
	}
}
