package MITI.bridges.MicrosoftPowerBI.File.Import;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ExtensionMeasure;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelObjectCache;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelUtil;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDimension;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRReportDataSet;
import MITI.util.log.MIRLogger;

/**
 * Maps a report measure's DAX expression to what it refers to: Table[Column], 'Table'[Column] and
 * [Measure] (a column or measure of the report data set's table). A reference resolves to a column
 * of the model's table, else to a model measure, else to a measure of the report data set, else,
 * with a live connection, to an attribute of the connection's table.
 */
public class DAXExpressionParser {
	private static final Pattern TOKEN = Pattern.compile("\"(?:[^\"]|\"\")*\"|//[^\\n]*|--[^\\n]*|/\\*.*?\\*/"
			+ "|'((?:[^']|'')*)'|\\[((?:[^\\]]|\\]\\])*)\\]|([A-Za-z_][\\w.]*)|\\s+|.", Pattern.DOTALL);

	private final MIRLogger logger;
	private final MIRReportDataSet reportDataSet;
	private final TabularModelObjectCache cache;
	private final MIRConnectionPackage connection;

	public DAXExpressionParser(MIRLogger logger, MIRReportDataSet reportDataSet, ExtensionMeasure measure,
			TabularModelObjectCache cache, MIRConnectionPackage connection) {
		this.logger = logger;
		this.reportDataSet = reportDataSet;
		this.cache = cache;
		this.connection = connection;
	}

	public void parse(MIRFeatureMap featureMap) {
		Matcher token = TOKEN.matcher(featureMap.getOperation());
		String table = null;
		while (token.find()) {
			if (token.group(2) != null)
				resolve(featureMap, table, token.group(2).replace("]]", "]"));
			table = token.group(1) != null ? token.group(1).replace("''", "'") : token.group(3);
		}
	}

	private void resolve(MIRFeatureMap featureMap, String table, String name) {
		String home = table != null ? table : reportDataSet.getName();
		MIRDimension dimension = cache.getTabularModelTable(home, false);
		MIRFeature feature = dimension != null ? dimension.getFeature(name) : null;
		if (feature == null)
			feature = cache.getTabularModelMeasure(name);
		if (feature == null && home.equals(reportDataSet.getName()))
			feature = reportDataSet.getFeature(name);
		if (feature == null && connection != null)
			feature = TabularModelUtil.createDimensionAttribute(TabularModelUtil.createConnectionDimension(connection, home),
					name, table == null);
		if (feature != null)
			featureMap.addSourceFeature(feature);
		else
			MBI_PWBI.UNKNOWN_COLUMN.log(logger, home + "." + name);
	}
}
