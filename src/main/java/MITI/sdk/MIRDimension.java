/*
 * Dimension classifier that owns hierarchies and levels. getHierarchy returns the first hierarchy,
 * by creation, with exactly that name.
 */
package MITI.sdk;

public class MIRDimension extends MIRClassifier {
	public MIRHierarchy getHierarchy(String name) {
		return named("Hierarchy", name);
	}

	public boolean addHierarchy(MIRHierarchy hierarchy) {
		return add("Hierarchy", hierarchy, "^Dimension", 0);
	}

	public boolean addLevel(MIRLevel level) {
		return add("Level", level, "^Dimension", 0);
	}
}
