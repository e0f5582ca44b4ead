package MITI.sdk;

public class MIRHierarchyLevelAssociation extends MIRModelObject {
	public MIRLevel getLevel() {
		return one("Level");
	}
}
