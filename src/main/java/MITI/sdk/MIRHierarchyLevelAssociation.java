/*
 * Links a hierarchy to at most one level. Adding another level replaces the previous one.
 */
package MITI.sdk;

public class MIRHierarchyLevelAssociation extends MIRModelObject {
	public MIRLevel getLevel() {
		return one("Level");
	}

	public boolean addLevel(MIRLevel level) {
		return add("Level", level, "HierarchyLevelAssociation", ONE);
	}
}
