package MITI.bridges.bridgelib.parsers;

import MITI.MIRException;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataAttribute;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDataSet;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRStoreConnection;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads a procedure body into a DI model. The tables it names get shadow data sets under the store connection of
 * the context package (with the columns of the same table among the parser objects, or else the columns the SQL
 * names); each statement that writes a table gets a classifier map, and the columns of the last SELECT become those
 * of the parsed map's destination. The header's parameters go to the parameters data set.
 */
public class DiOperationParser extends SQLLineageParser {
	private final MIRDataSet paramsDataSet;
	private List<Col> result;
	private Set<MIRClassifier> resultTables;

	public DiOperationParser(MIRDiModel model, MIRConnectionPackage ctx, int parserType, int databaseType,
			MIRDataSet paramsDataSet, Set<?> parserObjects) {
		this(model, ctx, MIRLogger.getLogger(), parserType, databaseType, paramsDataSet);
		for (Object object : parserObjects != null ? parserObjects : Set.of())
			if (object instanceof MIRClassifier)
				this.parserObjects.add((MIRClassifier) object);
	}

	public DiOperationParser(MIRDiModel model, MIRConnectionPackage ctx, MIRLogger logger, int parserType,
			int databaseType, MIRDataSet paramsDataSet) {
		super(logger, model, ctx, parserType, databaseType);
		this.paramsDataSet = paramsDataSet;
	}

	public void parse(MIRClassifierMap classifierMap) throws MIRException {
		init(classifierMap.getOperation(), false);
		for (String name : parameters())
			if (paramsDataSet != null && paramsDataSet.getFeature(name) == null) {
				MIRDataAttribute parameter = new MIRDataAttribute();
				parameter.setName(name);
				parameter.setPosition((short) (paramsDataSet.getFeatureCount() + 1));
				paramsDataSet.addFeature(parameter);
			}
		parseStatements(model.getName());
		MIRClassifier destination = classifierMap.getDestinationClassifier();
		if (result == null || destination == null)
			return;
		List<MIRFeature> dst = new ArrayList<MIRFeature>();
		for (Col col : result) {
			MIRDataAttribute column = new MIRDataAttribute();
			column.setName(col.name);
			column.setPosition((short) (dst.size() + 1));
			destination.addFeature(column);
			dst.add(column);
		}
		tables = resultTables;
		addFeatureMaps(classifierMap, dst, result);
	}

	@Override
	void onSelect(List<Col> cols, String text) {
		result = cols;
		resultTables = new LinkedHashSet<MIRClassifier>(tables);
	}

	/** A schema of the context's store connection, made when missing. */
	@Override
	protected MIRDataPackage getDataPackage(String schemaConnName, String schemaName, boolean removeQuotes,
			boolean isLocalCtx) {
		if (schemaName == null || schemaName.isEmpty() || !(defaultCatalog instanceof MIRStoreConnection))
			return defaultSchema;
		return connectionPackage((MIRStoreConnection) defaultCatalog, schemaName);
	}

	@Override
	MIRFeature parameter(String name) {
		return paramsDataSet != null ? getItem(name, true, paramsDataSet.getFeatures()) : null;
	}
}
