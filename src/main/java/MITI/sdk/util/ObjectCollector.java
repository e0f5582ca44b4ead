package MITI.sdk.util;

import MITI.sdk.MIRObject;
import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps, in visit order, the objects of a traversal that are instances of the given element types. */
public class ObjectCollector {
	private final short[] elementTypes;
	private final Set<MIRObject> objects = new LinkedHashSet<>();

	public ObjectCollector(short[] elementTypes) {
		this.elementTypes = elementTypes;
	}

	/** Called for each visited object; a subclass may act on the objects it keeps. */
	public void collect(MIRObject object) {
		for (short type : elementTypes)
			if (object.isInstanceOf(type)) {
				objects.add(object);
				return;
			}
	}

	public Set<MIRObject> getObjects() {
		return objects;
	}
}
