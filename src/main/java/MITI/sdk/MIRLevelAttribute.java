/*
 * Level attribute tied to at most one dimension attribute, which a new add replaces.
 */
package MITI.sdk;

public class MIRLevelAttribute extends MIRModelObject {
	public MIRDimensionAttribute getDimensionAttribute() {
		return one("DimensionAttribute");
	}

	public boolean addDimensionAttribute(MIRDimensionAttribute dimensionAttribute) {
		return add("DimensionAttribute", dimensionAttribute, "LevelAttribute", ONE);
	}
}
