/*
 * Builds Power BI files for the tests as zip archives of named parts. JSON parts from json-simple
 * are written as UTF-16LE text, Connections as UTF-8, and for mashup a little-endian binary
 * DataMashup holds a zip of formulas and an XML metadata file. The query constants are shared with
 * the file import tests, which compare them with the operations the import records. report is
 * public so the service tests can write their tenant's report files.
 */
package MITI.bridges.MicrosoftPowerBI.File.Import;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/** Writes the tests' Power BI files: a template with a data model and a report, a file whose queries are in its DataMashup, or a report on a dataset of the service. */
@SuppressWarnings("unchecked")
public class PowerBIFiles {
	/**
	 * CSV_QUERY spans lines and is stored split at them in the model's partition. SQL_QUERY is one
	 * line, and SECTION wraps it as the shared Sales query of Section1.
	 */
	static final String CSV_QUERY = "let\n    Source = Csv.Document(File.Contents(\"C:\\data\\sales.csv\"),[Delimiter=\",\", Columns=2]),\n"
			+ "    Promoted = Table.PromoteHeaders(Source)\nin\n    Promoted";
	static final String SQL_QUERY = "let Source = Sql.Database(\"srv1\",\"db1\"), dbo_Sales = Source{[Schema=\"dbo\",Item=\"Sales\"]}[Data] in dbo_Sales";
	static final String SECTION = "section Section1;\r\nshared Sales = " + SQL_QUERY + ";";

	/**
	 * Keys sit at even indexes and values at the next odd one, so an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static JSONObject o(Object... pairs) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			o.put(pairs[i], pairs[i + 1]);
		return o;
	}

	static JSONArray a(Object... items) {
		JSONArray a = new JSONArray();
		a.addAll(List.of(items));
		return a;
	}

	static JSONObject column(String name, String type) {
		return o("name", name, "dataType", type, "sourceColumn", name);
	}

	/**
	 * A select entry of the given kind, Column or Measure, on the source alias s that the chart's
	 * From declares, named by its query reference.
	 */
	static JSONObject field(String kind, String property, String name) {
		return o(kind, o("Expression", o("SourceRef", o("Source", "s")), "Property", property), "Name", name);
	}

	static JSONObject properties(Object... pairs) {
		return o("properties", o(pairs));
	}

	static Object model() {
		// Two tables: Sales, with a CSV partition and the Total measure, and Region, with one
		// column. They are joined by r1 on Region, and the annotation gives the tool version.
		return o("name", "m", "model", o("culture", "en-US", "tables", a(o("name", "Sales", "columns",
				a(column("Region", "string"), column("Amount", "double")), "partitions",
				a(o("name", "Sales-p", "mode", "import", "source", o("type", "m", "expression", a((Object[]) CSV_QUERY.split("\n"))))),
				"measures", a(o("name", "Total", "expression", "SUM(Sales[Amount])"))),
				o("name", "Region", "columns", a(column("Region", "string")))),
				"relationships", a(o("name", "r1", "fromTable", "Sales", "fromColumn", "Region", "toTable", "Region", "toColumn", "Region")),
				"annotations", a(o("name", "PBIDesktopVersion", "value", "2.112.1161.0 (23.12)"))));
	}

	static Object layout() {
		// The chart selects Region and Total from Sales aliased s and projects them to the
		// Category and Y roles. It also renames Sales.Region to Area and takes its title from a
		// quoted literal.
		JSONObject chart = o("name", "v1", "singleVisual", o("visualType", "barChart",
				"projections", o("Category", a(o("queryRef", "Sales.Region")), "Y", a(o("queryRef", "Sales.Total"))),
				"prototypeQuery", o("Version", 2, "From", a(o("Name", "s", "Entity", "Sales", "Type", 0)),
						"Select", a(field("Column", "Region", "Sales.Region"), field("Measure", "Total", "Sales.Total"))),
				"columnProperties", o("Sales.Region", o("displayName", "Area")),
				"vcObjects", o("title", a(properties("text", o("expr", o("Literal", o("Value", "'Sales by area'"))))))));
		JSONObject text = o("name", "t1", "singleVisual", o("visualType", "textbox", "objects",
				o("general", a(properties("paragraphs", a(o("textRuns", a(o("value", "Hello")))))))));
		// This hidden card and the group below add containers the import is expected not to count
		// as child items.
		JSONObject hidden = o("name", "h1", "singleVisual", o("visualType", "card", "display", o("mode", "hidden")));
		// This measure lives only in the report config's model extension, not in the data model.
		JSONObject measure = o("name", "Big Total", "dataType", 3, "expression", "SUM(Sales[Amount]) / [Total]");
		// The config and each container's config are stored as JSON strings inside the JSON, so
		// each is serialized on its own.
		return o("config", o("modelExtensions", a(o("name", "extension", "entities", a(o("name", "Sales", "measures", a(measure))))))
				.toJSONString(), "sections", a(o("name", "ReportSection1", "displayName", "Overview", "ordinal", 0,
						"visualContainers", a(o("x", 0, "y", 300, "z", 1, "config", text.toJSONString()),
								o("x", 0, "y", 0, "z", 0, "config", chart.toJSONString()), o("config", hidden.toJSONString()),
								o("config", o("name", "g1", "singleVisualGroup", o("displayName", "Group")).toJSONString())))));
	}

	static Object diagrams() {
		// Node locations and sizes of both tables in the one diagram, All tables, which is also
		// the default.
		return o("version", "1.1.0", "defaultDiagram", "All tables", "diagrams", a(o("ordinal", 0, "name", "All tables", "nodes",
				a(o("nodeIndex", "Sales", "location", o("x", 10, "y", 100), "size", o("width", 234, "height", 81.9)),
						o("nodeIndex", "Region", "location", o("x", 300, "y", 100), "size", o("width", 200, "height", 120))))));
	}

	static Object connections(String datasetId) {
		// A live connection to the service whose string names the dataset as Initial Catalog, with
		// the dataset id repeated among the remote artifacts.
		return o("Version", 3, "Connections", a(o("Name", "EntityDataSource", "ConnectionType", "pbiServiceLive",
				"ConnectionString", "Data Source=pbiazure://api.powerbi.com;Initial Catalog=" + datasetId)),
				"RemoteArtifacts", a(o("DatasetId", datasetId, "ReportId", "r-1")));
	}

	/** A template: its model, diagram, report and dataset connection. */
	static File template(File file) throws IOException {
		// LinkedHashMap keeps the parts in this order in the archive, whereas report and mashup
		// use Map.of, whose order is unspecified.
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		parts.put("Version", utf16("1.28"));
		parts.put("Metadata", utf16(o("Version", 5, "FileDescription", "Sales template")));
		parts.put("DataModelSchema", utf16(model()));
		parts.put("DiagramLayout", utf16(diagrams()));
		parts.put("Report/Layout", utf16(layout()));
		parts.put("Connections", connections("ds-1").toString().getBytes(StandardCharsets.UTF_8));
		return Files.write(file.toPath(), zip(parts)).toFile();
	}

	/** A report of the service, as its export gives it: the report on the dataset, which it reaches through its connection. */
	public static File report(File file, String datasetId) throws IOException {
		// There is no DataModelSchema part, so the report holds only its version, layout and
		// connection.
		return Files.write(file.toPath(), zip(Map.of("Version", utf16("1.28"), "Report/Layout", utf16(layout()), "Connections",
				connections(datasetId).toString().getBytes(StandardCharsets.UTF_8)))).toFile();
	}

	/** A file whose one query, Sales, is in its DataMashup with the metadata of its columns and formula. */
	static File mashup(File file) throws IOException {
		// Entry values are the letter s followed by JSON text of the columns or the formula.
		String item = "<Item><ItemLocation><ItemType>Formula</ItemType><ItemPath>Section1/Sales</ItemPath></ItemLocation><StableEntries>"
				+ entry("FillColumnNames", "s" + a("Region", "Amount")) + entry("LastAnalysisServicesFormulaText",
						"s" + o("RootFormulaText", SQL_QUERY)) + "</StableEntries></Item>";
		byte[] xml = ("<LocalPackageMetadataFile><Items><Item><ItemLocation><ItemType>AllFormulas</ItemType><ItemPath/>"
				+ "</ItemLocation><StableEntries/></Item>" + item + "</Items></LocalPackageMetadataFile>").getBytes(StandardCharsets.UTF_8);
		byte[] formulas = zip(Map.of("Formulas/Section1.m", SECTION.getBytes(StandardCharsets.UTF_8)));
		// The size is 12 plus the XML: a zero int, the XML length, the XML and a closing zero int,
		// each int four bytes little-endian.
		ByteBuffer metadata = ByteBuffer.allocate(12 + xml.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(xml.length).put(xml).putInt(0);
		// Five ints add 20 bytes: a zero, the formula zip's length, the zip, a zero, the
		// metadata's length, its bytes, and a final zero.
		ByteBuffer dataMashup = ByteBuffer.allocate(20 + formulas.length + metadata.capacity()).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(0).putInt(formulas.length).put(formulas).putInt(0).putInt(metadata.capacity()).put(metadata.array()).putInt(0);
		return Files.write(file.toPath(), zip(Map.of("Version", utf16("1.28"), "DataMashup", dataMashup.array()))).toFile();
	}

	private static String entry(String type, String value) {
		// The ampersand is escaped first; otherwise the entities inserted by the later
		// replacements would be escaped again, turning a quote into &amp;quot; instead of &quot;.
		return "<Entry Type=\"" + type + "\" Value=\"" + value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>";
	}

	private static byte[] utf16(Object text) {
		// UTF_16LE writes no byte order mark.
		return text.toString().getBytes(StandardCharsets.UTF_16LE);
	}

	/**
	 * Writes one entry per part in the map's iteration order. Closing the stream in
	 * try-with-resources writes the zip's central directory before the bytes are taken.
	 */
	private static byte[] zip(Map<String, byte[]> parts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> part : parts.entrySet()) {
				zip.putNextEntry(new ZipEntry(part.getKey()));
				zip.write(part.getValue());
			}
		}
		return bytes.toByteArray();
	}
}
