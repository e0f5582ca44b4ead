/*
 * Transformation that owns classifier maps. A map already owned by another object makes
 * addClassifierMap throw.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRTransformation extends MIRModelObject {
	public boolean addClassifierMap(MIRClassifierMap classifierMap) {
		return add("ClassifierMap", classifierMap, "^Transformation", 0);
	}

	public SortedSet<MIRClassifierMap> getClassifierMaps() {
		return all("ClassifierMap");
	}
}
