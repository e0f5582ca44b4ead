/*
 * Wraps the diagram layout JSON of the model view. The constructor builds one Diagram for each
 * object in "diagrams" and gives each the file's defaultDiagram name so it can decide whether it
 * is the default. Tables and node layouts are read from the JSON only when asked for. All reads go
 * through Json, so a missing key gives null, 0 or an empty list.
 */
package MITI.bridges.MicrosoftPowerBI.File;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * The DiagramLayout part of a Power BI file: the diagrams of its model view, each placing tables as
 * nodes.
 */
public class DiagramLayout {
	private final List<Diagram> diagrams = new ArrayList<Diagram>();

	public DiagramLayout(JSONObject json) {
		String defaultDiagram = Json.string(json, "defaultDiagram");
		for (JSONObject diagram : Json.objects(json, "diagrams"))
			diagrams.add(new Diagram(diagram, defaultDiagram));
	}

	public List<Diagram> getDiagrams() {
		return diagrams;
	}

	public static class Diagram {
		private final JSONObject json;
		private final boolean isDefault;

		Diagram(JSONObject json, String defaultDiagram) {
			this.json = json;
			// With no defaultDiagram, a diagram that has ordinal 0 or no ordinal at all counts as
			// default, so several diagrams can be default at once.
			isDefault = defaultDiagram != null ? defaultDiagram.equals(getName()) : Json.number(json, 0, "ordinal") == 0;
		}

		public String getName() {
			return Json.string(json, "name");
		}

		public boolean isDefault() {
			return isDefault;
		}

		public List<String> getTables() {
			List<String> tables = new ArrayList<String>();
			Object list = Json.get(json, "tables");
			// When "tables" is not a list the result is empty. Each entry is turned into text with
			// String.valueOf, so a null entry becomes "null".
			if (list instanceof List)
				for (Object table : (List<?>) list)
					tables.add(String.valueOf(table));
			return tables;
		}

		/** The nodes, in the diagram itself or, in older files, in its layout; null when it has neither. */
		public Layout getLayout() {
			// containsKey checks the exact key "nodes", unlike Json.get, which also accepts
			// "Nodes". A diagram that only has "Nodes" is therefore read from its layout instead.
			JSONObject layout = json.containsKey("nodes") ? json : Json.object(json, "layout");
			return layout == null ? null : new Layout(layout);
		}
	}

	public static class Layout {
		private final List<Node> nodes = new ArrayList<Node>();

		Layout(JSONObject json) {
			for (JSONObject node : Json.objects(json, "nodes"))
				nodes.add(new Node(node));
		}

		public List<Node> getNodes() {
			return nodes;
		}
	}

	public static class Node {
		private final JSONObject json;

		Node(JSONObject json) {
			this.json = json;
		}

		public String getNodeIndex() {
			return Json.string(json, "nodeIndex");
		}

		public Double getLeft() {
			// A missing location gives 0 boxed into a Double, never null; getTop does the same.
			return Json.number(json, 0, "location", "x");
		}

		public Double getTop() {
			return Json.number(json, 0, "location", "y");
		}

		public double getWidth() {
			return Json.number(json, 0, "size", "width");
		}

		public double getHeight() {
			return Json.number(json, 0, "size", "height");
		}
	}
}
