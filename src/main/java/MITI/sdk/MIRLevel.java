/*
 * Dimension level that owns its level attributes and marks at most one as default. The default
 * link does not make the attribute a child, so the default must be added separately to be owned.
 */
package MITI.sdk;

public class MIRLevel extends MIRModelObject {
	public MIRLevelAttribute getDefaultLevelAttribute() {
		return one("DefaultLevelAttribute");
	}

	public boolean addDefaultLevelAttribute(MIRLevelAttribute levelAttribute) {
		return add("DefaultLevelAttribute", levelAttribute, "DefaultOfLevel", ONE);
	}

	public boolean addLevelAttribute(MIRLevelAttribute levelAttribute) {
		return add("LevelAttribute", levelAttribute, "^Level", 0);
	}

	public MIRLevelAttribute getLevelAttribute(String name) {
		return named("LevelAttribute", name);
	}
}
