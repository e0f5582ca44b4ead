package MITI.bridges.MicrosoftSqlServerAs.Import;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.messages.MIRMicrosoftSqlServerAs.MBC_SSASDX;
import MITI.powerquery.PowerQueryAnalyzer;
import MITI.powerquery.PowerQueryOptions;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDimension;
import MITI.sdk.MIRDimensionAttribute;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRHierarchy;
import MITI.sdk.MIRJoin;
import MITI.sdk.MIRJoinRole;
import MITI.sdk.MIRLevelAttribute;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

/**
 * Builds a tabular model in a store model: tables as dimensions with their columns, measures and hierarchies,
 * relationships as joins, shared expressions as parameters and functions, and each table's lineage from the Power
 * Query (M) expression of its partitions: the store connections, packages and data sets it reads, or the other
 * tables it names.
 */
public class TabularModelImport {
	private static final Pattern FUNCTION = Pattern.compile("\\s*\\([^()]*\\)\\s*(as\\s+[\\w.]+\\s*)?=>");

	private final MIRStoreModel model;
	private final TabularModelObjectCache cache;
	private final MIRLogger logger;
	private final List<MIRJoin> relationships = new ArrayList<MIRJoin>();
	/** The M of the shared expressions, analysed in the place of a query that names them. */
	private final Map<String, String> expressions = new HashMap<String, String>();
	private final Map<MIRClassifier, List<PowerQueryAnalyzer.Result>> results = new LinkedHashMap<MIRClassifier, List<PowerQueryAnalyzer.Result>>();
	/** A column's name in its partitions' query result, where it has one. */
	private final Map<MIRFeature, String> sourceColumns = new HashMap<MIRFeature, String>();

	public TabularModelImport(MIRStoreModel model, TabularModelObjectCache cache, MIRLogger logger) {
		this.model = model;
		this.cache = cache;
		this.logger = logger;
	}

	/** Imports the schema's model, then the lineage of its tables; the folder, flag and model name are not read. */
	public void processModel(DataModelSchema schema, File tmpDir, boolean flag, String modelName) throws MIRException {
		DataModelSchema.Model tabularModel = schema.getModel();
		if (tabularModel == null)
			return;
		for (DataModelSchema.Item expression : tabularModel.getExpressions())
			if (expression.getExpression() != null) {
				expressions.put(expression.getName(), expression.getExpression());
				if (FUNCTION.matcher(expression.getExpression()).lookingAt())
					cache.getFunction(expression.getName(), true).setSemantics(expression.getExpression());
				else
					cache.getPromptParameter(expression.getName(), true);
			}
		Map<MIRDimension, List<String>> queries = new LinkedHashMap<MIRDimension, List<String>>();
		for (DataModelSchema.Table table : tabularModel.getTables()) {
			MBC_SSASDX.MSG_PROCESSING_TABLE.log(logger, table.getName());
			MIRDimension dimension = cache.getTabularModelTable(table.getName(), true);
			dimension.setDescription(table.getDescription());
			for (DataModelSchema.Column column : table.getColumns())
				if (!"rowNumber".equals(column.getType())) {
					MIRFeature feature = TabularModelUtil.createDimensionAttribute(dimension, column.getName(), false);
					feature.setDescription(column.getDescription());
					MIRDerivedType type = TabularModelDataTypeMapper.get().getType(column.getDataType());
					model.addType(type);
					feature.addType(type);
					if (column.getExpression() != null)
						MIRBridgeLib.getDestinationOfFeatureMap(feature, true).setOperation(column.getExpression());
					else if (column.getSourceColumn() != null)
						sourceColumns.put(feature, column.getSourceColumn());
				}
			for (DataModelSchema.Item measure : table.getMeasures()) {
				MIRFeature feature = TabularModelUtil.createDimensionAttribute(dimension, measure.getName(), true);
				feature.setDescription(measure.getDescription());
				MIRBridgeLib.getDestinationOfFeatureMap(feature, true).setOperation(measure.getExpression());
				cache.addTabularModelMeasure(feature);
			}
			for (DataModelSchema.Hierarchy hierarchy : table.getHierarchies()) {
				MIRHierarchy mirHierarchy = TabularModelUtil.createDimensionHierarchy(dimension, hierarchy.getName());
				List<DataModelSchema.Level> levels = hierarchy.getLevels();
				levels.sort(Comparator.comparingInt(DataModelSchema.Level::getOrdinal));
				for (DataModelSchema.Level level : levels) {
					MIRLevelAttribute levelAttribute = TabularModelUtil.createDimensionHierarchyLevelAttribute(
							TabularModelUtil.createDimensionHierarchyLevel(dimension, mirHierarchy, level.getName()), level.getName());
					MIRFeature column = dimension.getFeature(level.getColumn());
					if (levelAttribute.getDimensionAttribute() == null && column instanceof MIRDimensionAttribute)
						levelAttribute.addDimensionAttribute((MIRDimensionAttribute) column);
				}
			}
			// The first partition's expression is the table's operation; every M partition feeds its lineage
			for (DataModelSchema.Partition partition : table.getPartitions())
				if (partition.getExpression() != null) {
					if (MIRBridgeLib.getDestinationOfClassifierMap(dimension, true).getOperation().isEmpty())
						MIRBridgeLib.getDestinationOfClassifierMap(dimension, true).setOperation(partition.getExpression());
					if ("m".equals(partition.getSourceType()))
						queries.computeIfAbsent(dimension, d -> new ArrayList<String>()).add(partition.getExpression());
				}
		}
		for (DataModelSchema.Relationship relationship : tabularModel.getRelationships()) {
			MIRJoin join = new MIRJoin();
			join.setName(relationship.getName());
			model.addJoin(join);
			addJoinRole(join, relationship.getFromTable(), relationship.getFromColumn());
			addJoinRole(join, relationship.getToTable(), relationship.getToColumn());
			relationships.add(join);
		}
		queries.forEach((dimension, texts) -> texts.forEach(text -> parsePowerQueryExpression(text, dimension)));
		queries.keySet().forEach(this::postprocessPowerQueryLineage);
	}

	private void addJoinRole(MIRJoin join, String table, String column) {
		MIRJoinRole role = new MIRJoinRole();
		role.setName(table);
		join.addJoinRole(role);
		MIRDimension dimension = cache.getTabularModelTable(table, false);
		if (dimension != null) {
			role.addClassifier(dimension);
			role.addFeature(dimension.getFeature(column));
		}
	}

	/**
	 * Links the table to the data sets (made under their store connections) and to the other tables that the M
	 * expression reads. Call postprocessPowerQueryLineage once every table's expressions are parsed.
	 */
	public void parsePowerQueryExpression(String expression, MIRClassifier table) {
		PowerQueryAnalyzer.Result result = PowerQueryAnalyzer.analyze(expression, expressions,
				name -> cache.getTabularModelTable(name, false) != null);
		results.computeIfAbsent(table, t -> new ArrayList<PowerQueryAnalyzer.Result>()).add(result);
		for (MIRClassifier source : getSources(result))
			if (source != null && source != table)
				MIRBridgeLib.getDestinationOfClassifierMap(table, true).addSourceClassifier(source);
	}

	/**
	 * Links each column of the table, except those with an expression of their own (measures, calculated columns),
	 * to the columns of the same name in its sources, through the columns its steps rename or make. A column the
	 * first source lacks is made there when it is a data set and columns propagate; unless all steps are summarized,
	 * the column's link holds the steps that name it.
	 */
	public void postprocessPowerQueryLineage(MIRClassifier table) {
		PowerQueryOptions options = PowerQueryOptions.getInstance();
		Set<MIRFeature> computed = new HashSet<MIRFeature>();
		for (MIRFeature feature : table.getFeatures())
			if (MIRBridgeLib.getDestinationOfFeatureMap(feature, false) != null
					&& !MIRBridgeLib.getDestinationOfFeatureMap(feature, false).getOperation().isEmpty())
				computed.add(feature);
		for (PowerQueryAnalyzer.Result result : results.getOrDefault(table, List.of())) {
			List<MIRClassifier> sources = getSources(result);
			for (MIRFeature feature : table.getFeatures()) {
				if (computed.contains(feature))
					continue;
				String column = sourceColumns.getOrDefault(feature, feature.getName());
				MIRFeatureMap map = null;
				for (String name : result.getSourceColumns(column))
					for (int i = 0; i < sources.size(); i++) {
						MIRClassifier source = sources.get(i);
						MIRFeature sourceColumn = source == null || source == table ? null : source.getFeature(name);
						if (sourceColumn == null && i == 0 && source instanceof MIRConnectionDataSet && options.isPropagateColumnsToLeft()) {
							sourceColumn = new MIRConnectionDataAttribute();
							sourceColumn.setName(name);
							source.addFeature(sourceColumn);
							sourceColumn.setPosition((short) source.getFeatureCount());
						}
						if (sourceColumn != null) {
							map = MIRBridgeLib.getDestinationOfFeatureMap(feature, true);
							map.addSourceFeature(sourceColumn);
						}
					}
				if (map != null && !options.isSummarizeAllSteps())
					map.setOperation(result.getSteps(column));
			}
		}
	}

	public Collection<MIRJoin> getRelationships() {
		return relationships;
	}

	/** The classifier of each source of the result: a data set, a table, or null (a source without a table). */
	private List<MIRClassifier> getSources(PowerQueryAnalyzer.Result result) {
		List<MIRClassifier> sources = new ArrayList<MIRClassifier>();
		for (PowerQueryAnalyzer.Source source : result.getSources())
			sources.add(source.query != null ? cache.getTabularModelTable(source.query, false) : getDataSet(source));
		return sources;
	}

	/**
	 * The data set of a data source, made with its store connection and package when missing. A database's is its
	 * table in the package of its schema, under the connection of its server and database. A file's connection is
	 * its folder, or the file alone where file connections do not merge; its data set is the file in the folder's
	 * package, or the item (a sheet) in the file's package. A dataflow's connection is named and set "workspace/dataflow".
	 */
	private MIRClassifier getDataSet(PowerQueryAnalyzer.Source source) {
		String name, packageName, table = source.table, url = null;
		if (source.kind == 'F') {
			String path = source.path == null ? "" : source.path;
			int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
			String folder = slash < 0 ? "" : path.substring(0, slash), file = path.substring(slash + 1);
			name = url = PowerQueryOptions.getInstance().isAllowMergeFileConnections() ? folder : path;
			packageName = table == null ? folder : file;
			table = table == null ? file : table;
		} else {
			name = source.kind == 'W' ? source.server + "/" + source.database : Util.getConnectionName(source.server, source.database);
			packageName = source.schema == null ? "" : source.schema;
		}
		MIRStoreConnection connection = Util.getConnection(model, name);
		connection.setSystemType(source.systemType);
		connection.setStoreType(source.storeType);
		if (source.kind == 'W')
			connection.setConnection(name);
		else {
			setConnectionProperty(connection, "Server", source.server);
			setConnectionProperty(connection, "Database", source.database);
			setConnectionProperty(connection, "URL", url);
		}
		if (table == null)
			return null;
		MIRConnectionPackage connectionPackage = Util.createConnectionPackage(connection, packageName, false, CollationMode.CaseInsensitive);
		for (MIRNamespaceElement element : connectionPackage.getNamespaceElements())
			if (element instanceof MIRConnectionDataSet && element.getName().equalsIgnoreCase(table))
				return (MIRClassifier) element;
		MIRConnectionDataSet dataSet = new MIRConnectionDataSet();
		dataSet.setName(table);
		connectionPackage.addNamespaceElement(dataSet);
		return dataSet;
	}

	/** Sets the store connection's property in the group Connection, as the service import reads it. */
	private static void setConnectionProperty(MIRStoreConnection connection, String name, String value) {
		if (value != null && !value.isEmpty())
			MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(connection, connection.getElementType(), name, (byte) 0,
					"Connection", "", "SQL_VARCHAR", true, ""), value, connection);
	}
}
