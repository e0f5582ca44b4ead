/*
 * Dimension hierarchy that owns its hierarchy-level associations, returned as a copy in creation
 * order.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRHierarchy extends MIRModelObject {
	public SortedSet<MIRHierarchyLevelAssociation> getHierarchyLevelAssociations() {
		return all("HierarchyLevelAssociation");
	}

	public boolean addHierarchyLevelAssociation(MIRHierarchyLevelAssociation association) {
		return add("HierarchyLevelAssociation", association, "^Hierarchy", 0);
	}
}
