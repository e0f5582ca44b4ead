/*
 * Test helpers that read a model: they find objects by Java class and name through a depth
 * traversal, and return raw stored values and the objects linked under a role.
 */
package MITI.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import MITI.sdk.util.ObjectCollector;

/** Reads a model in the tests: its objects by class and name, their values and links. */
public class Objects {
	public static <T extends MIRObject> List<T> all(MIRObject root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The empty type filter is paired with an overridden collect that keeps every object of
		// the requested Java class, in traversal order.
		root.depthTraversal(new ObjectCollector(new short[0]) {
			@Override
			public void collect(MIRObject object) {
				if (type.isInstance(object))
					found.add(type.cast(object));
			}
		});
		return found;
	}

	public static <T extends MIRObject> T find(MIRObject root, Class<T> type, String name) {
		// Returns the first match in traversal order, or null when none matches.
		return all(root, type).stream().filter(o -> o.getName().equals(name)).findFirst().orElse(null);
	}

	public static Object value(MIRObject object, String key) {
		// Reads the object's raw value map, which this class can reach because it shares the
		// package.
		return object.values.get(key);
	}

	public static Set<MIRObject> linked(MIRObject object, String role) {
		return object.all(role);
	}
}
