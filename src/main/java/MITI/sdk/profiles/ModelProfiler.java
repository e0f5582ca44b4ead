/*
 * The constructor does all the work, in two passes. First, add walks the root depth-first, builds
 * a Node for each object, hangs it under its parent's node or in roots, and recurses into each
 * content's attached model. Then a scan of nodes turns feature maps into Link records. The getters
 * return the live lists.
 */
package MITI.sdk.profiles;

import MITI.sdk.MIRContent;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRTransformation;
import MITI.sdk.util.ObjectCollector;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Profiles the objects that a root contains, and a content's model under the content: each object under its model
 * class name less "MIR", with its description and native type as attributes when set. Each source of a feature map
 * gives a lineage link to the map's destination, through the transformation that holds the classifier map, or
 * through the classifier map itself when no transformation does.
 */
public class ModelProfiler implements Profiler {
	/**
	 * Keyed by model object, in visit order; the link pass iterates it, and add looks parents up
	 * in it.
	 */
	private final Map<MIRObject, Node> nodes = new LinkedHashMap<>();
	private final List<ProfiledObject> roots = new ArrayList<>();
	private final List<LineageProfileLink> links = new ArrayList<>();

	public ModelProfiler(MIRObject root) {
		// Has to run before the link pass, which finds sources, destination and transformation
		// only among nodes already built.
		add(root, null);
		for (MIRObject object : nodes.keySet())
			if (object instanceof MIRFeatureMap) {
				MIRFeatureMap map = (MIRFeatureMap) object;
				MIRObject classifierMap = map.getParent();
				// Null when the chosen object was not profiled; Link passes that on as the missing
				// transformation.
				Node through = nodes.get(classifierMap.getParent() instanceof MIRTransformation ? classifierMap.getParent() : classifierMap);
				Node destination = nodes.get(map.getDestinationFeature());
				// A source or destination outside the profiled tree gives no link: if a map has
				// sources A and B and only A is profiled, it gives one link, from A to the
				// destination.
				for (MIRFeature source : map.getSourceFeatures())
					if (nodes.containsKey(source) && destination != null)
						links.add(new Link(nodes.get(source), destination, through));
			}
	}

	private void add(MIRObject root, Node rootParent) {
		// With the empty type list and the overridden collect, the collector keeps nothing;
		// collect serves only as the callback for each object.
		root.depthTraversal(new ObjectCollector(new short[0]) {
			@Override
			public void collect(MIRObject object) {
				// A model reached through a content gets that content's node as its parent; any
				// other object whose parent has no node yet becomes a root.
				Node parent = object == root ? rootParent : nodes.get(object.getParent());
				Node node = new Node(object, parent);
				nodes.put(object, node);
				(parent == null ? roots : parent.children).add(node);
				if (object instanceof MIRContent && ((MIRContent) object).getModel() != null)
					add(((MIRContent) object).getModel(), node);
			}
		});
	}

	@Override
	public MIRObject getMIRObject(Object objectDefinition) {
		return (MIRObject) objectDefinition;
	}

	@Override
	public List<ProfiledObject> getRootObjects() {
		return roots;
	}

	@Override
	public List<LineageProfileLink> getLineageLinks() {
		return links;
	}

	private static class Node implements ProfiledObject {
		private final MIRObject object;
		private final Node parent;
		private final List<ProfiledObject> children = new ArrayList<>();

		Node(MIRObject object, Node parent) {
			this.object = object;
			this.parent = parent;
		}

		@Override
		public Object getObjectDefinition() {
			return object;
		}

		@Override
		public String getName() {
			return object.getName();
		}

		@Override
		public String getClassName() {
			// For example, MIRFeatureMap gives FeatureMap; a name without the prefix stays as it
			// is.
			return object.getClass().getSimpleName().replaceFirst("^MIR", "");
		}

		@Override
		public ProfiledObject getParent() {
			return parent;
		}

		@Override
		public List<ProfiledObject> getChildren() {
			return children;
		}

		@Override
		public List<ProfiledAttribute> getAttributes() {
			List<ProfiledAttribute> attributes = new ArrayList<>();
			// Objects that are not MIRElement get an empty list; others get Description, then
			// NativeType, each only when non-empty.
			if (object instanceof MIRElement)
				for (String[] attribute : new String[][] { { "Description", ((MIRElement) object).getDescription() },
						{ "NativeType", ((MIRElement) object).getNativeType() } })
					if (!attribute[1].isEmpty())
						attributes.add(new Attribute(attribute[0], attribute[1]));
			return attributes;
		}
	}

	/**
	 * The components are named after the interface getters, so the record's accessors implement
	 * them.
	 */
	private record Attribute(String getName, Object getValue) implements ProfiledAttribute {
	}

	private record Link(ProfiledObject getSourceNode, ProfiledObject getDestinationNode, ProfiledObject getTransformation)
			implements LineageProfileLink {
	}
}
